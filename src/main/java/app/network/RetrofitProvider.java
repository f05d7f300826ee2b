/*
 * Declares a single accessor through which callers obtain a configured Retrofit instance.
 */
package app.network;

import retrofit2.Retrofit;

public interface RetrofitProvider {
    Retrofit getRetrofit();
}
