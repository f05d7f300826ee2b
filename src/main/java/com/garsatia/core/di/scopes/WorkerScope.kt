/*
 * Marks bindings that are kept once per component declaring this scope.
 */
package com.garsatia.core.di.scopes

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class WorkerScope
