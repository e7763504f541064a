package com.valsalix.network

import android.content.Context
import com.valsalix.network.cache.model.CacheMode
import com.valsalix.network.callback.ProtobufCallback
import com.valsalix.network.core.config.RequestConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/** The API client: every endpoint is a POST of a protobuf body; callers parse the raw answer. */
class ApiClient private constructor() {

    companion object {
        private val instance = ApiClient()

        /** Nothing to set up yet: the client is built on the first request, after the setters. */
        @JvmStatic
        fun init(ctx: Context) {
        }

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun post(url: String) = ApiRequest(url)

        @JvmStatic
        fun request(url: String) = ApiRequest(url)
    }

    private interface Service {
        @POST
        fun post(@Url url: String, @Body body: RequestBody): Call<ResponseBody>
    }

    private var baseUrl = ""
    private var readTimeOut = 0L
    private var writeTimeOut = 0L
    private var connectTimeout = 0L
    private var cacheTime = 0L
    private val converterFactories = ArrayList<Converter.Factory>()
    private val interceptors = ArrayList<Interceptor>()
    private var requestConfig: RequestConfig? = null

    // Built on the first request, after the setters have run.
    private val service: Service by lazy {
        val client = OkHttpClient.Builder()
            .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
            .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                requestConfig?.headers?.forEach { (k, v) -> builder.header(k, v) }
                chain.proceed(builder.build())
            }
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build()
        Retrofit.Builder().baseUrl(baseUrl).client(client)
            .apply { converterFactories.forEach { addConverterFactory(it) } }
            .build().create(Service::class.java)
    }

    fun setBaseUrl(url: String) = apply { baseUrl = url }
    fun setReadTimeOut(ms: Long) = apply { readTimeOut = ms }
    fun setWriteTimeOut(ms: Long) = apply { writeTimeOut = ms }
    fun setConnectTimeout(ms: Long) = apply { connectTimeout = ms }
    fun setCacheTime(seconds: Long) = apply { cacheTime = seconds }
    fun addConverterFactory(factory: Converter.Factory) = apply { converterFactories.add(factory) }
    fun setRequestConfig(config: RequestConfig) = apply { requestConfig = config }
    fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

    /** One request to [url], relative to the base URL. */
    class ApiRequest(private val url: String) {
        private var cacheMode = CacheMode.NO_CACHE
        private var body: RequestBody = ByteArray(0).toRequestBody()

        fun cacheMode(mode: CacheMode) = apply { cacheMode = mode }
        fun requestBody(body: RequestBody) = apply { this.body = body }
        fun upRequestBody(body: RequestBody) = requestBody(body)
        fun body(body: RequestBody) = requestBody(body)

        // NO_CACHE, the only mode, is the client's own behaviour: it has no cache.
        fun call(): Call<ResponseBody> = instance.service.post(url, body)

        /** The answer's body; a non-2xx answer is an HttpException. Not scheduled. */
        fun raw(): Observable<ResponseBody> = Observable.fromCallable {
            val response = call().execute()
            if (!response.isSuccessful) throw HttpException(response)
            response.body()!!
        }

        fun execute() = raw()

        /** Runs on the io scheduler and answers [cb] on the main thread. */
        fun execute(cb: ProtobufCallback) {
            raw().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb)
        }

        fun request(cb: ProtobufCallback) = execute(cb)
        fun enqueue(cb: ProtobufCallback) = execute(cb)
    }
}
