/*
 * Dagger module that binds RandomBytesSource to SecureRandomSource; the method has no scope
 * annotation, so each call builds a new one.
 */
package injection

import app.crypto.RandomBytesSource
import app.crypto.SecureRandomSource
import dagger.Module
import dagger.Provides

@Module
class RandomSourceModule {
    @Provides
    fun provideRandomSource(): RandomBytesSource = SecureRandomSource()
}
