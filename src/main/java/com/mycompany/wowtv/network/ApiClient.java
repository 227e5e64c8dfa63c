/*
 * Builds one Retrofit service on first use and hands that same instance to every later caller.
 * Each endpoint sends its whole request as a JSON string in the arg1 query parameter, and Gson
 * parses the reply into one of the model classes. Requests go through an OkHttp client whose
 * interceptor adds a fixed Referer header.
 */
package com.mycompany.wowtv.network;

import com.mycompany.wowtv.model.Client;
import com.mycompany.wowtv.model.ResponseCategories;
import com.mycompany.wowtv.model.ResponseChannels;
import com.mycompany.wowtv.model.Retval;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class ApiClient {
    /**
     * Null until getServiceClient first runs; after that it is reused for every call.
     */
    private static CMDApiClientInterface mApiClientInterface;

    public static CMDApiClientInterface getServiceClient() {
        if (mApiClientInterface == null) {
            initApiClient();
        }
        return mApiClientInterface;
    }

    private static void initApiClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ReferrerInterceptor("http://media.streamhost.example"))
                .build();
        OkHttpClient.Builder okHttpClient2 = new OkHttpClient.Builder();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClient2.addInterceptor(logging);

        // The interface paths begin with a slash, so Retrofit resolves them against the host alone
        // and the base path is not added a second time; the base URL must still end in a slash, or
        // Retrofit rejects it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://media.streamhost.example/apps/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        mApiClientInterface = retrofit.create(CMDApiClientInterface.class);

    }


    /**
     * Each method returns a Call that has not started; callers enqueue it, and Retrofit
     * URL-encodes the JSON text placed in arg1.
     */
    public interface CMDApiClientInterface {

        @GET("/apps/firetv/checkToken.php")
        Call<Retval> checkToken(@Query("arg1") String json);

        @GET("/apps/firetv/openSession.php")
        Call<ResponseChannels> openSession(@Query("arg1") String json);

        @GET("/apps/firetv/closeSession.php")
        Call<Retval> closeSession(@Query("arg1") String json);

        @GET("/apps/firetv/logout.php")
        Call<Retval> logout(@Query("arg1") String json);

        /**
         * The Es and Noes variants take the same argument; CatsActivity picks the Es one only when
         * the stored country code is ES.
         */
        @GET("/apps/firetv/getCatsEs.php")
        Call<ResponseCategories> getCatsEs(@Query("arg1") String json);

        @GET("/apps/firetv/getCatsNoes.php")
        Call<ResponseCategories> getCatsNoes(@Query("arg1") String json);

        @GET("/apps/firetv/getChansEs.php")
        Call<ResponseChannels> getChansEs(@Query("arg1") String json);

        @GET("/apps/firetv/getChansNoes.php")
        Call<ResponseChannels> getChansNoes(@Query("arg1") String json);

        @GET("/apps/firetv/doLogin.php")
        Call<Retval> doLogin(@Query("arg1") String json);

        @GET("/apps/firetv/getUserinf.php")
        Call<Client> getUserinf(@Query("arg1") String json);

        @GET("/apps/firetv/getPassword.php")
        Call<Retval> getPassword(@Query("arg1") String json);
    }

    public static class ReferrerInterceptor implements Interceptor {
        private final String referrerUrl;

        public ReferrerInterceptor(String referrerUrl) {
            this.referrerUrl = referrerUrl;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header replaces any Referer already present instead of adding a second one, so each
            // request carries exactly this value.
            Request updatedRequest = originalRequest.newBuilder()
                    .header("Referer", referrerUrl)
                    .build();

            return chain.proceed(updatedRequest);
        }
    }
}
