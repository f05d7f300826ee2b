/*
 * Account validation workflow; its no-argument constructor lets EwsDisabledRunnable create it
 * through createInstance.
 */
package com.obrelia.cpsdk.external

import com.obrelia.sdk.ui.SDKActivity

class AccountValidation: Workflow(
        requestCode = 1080,
        activityClass =  SDKActivity::class.java
)
