/*
 * Sends form-encoded POST requests through one shared OkHttp client and turns the replies into
 * lists for one listener. Each public method builds its own form, with os set to 0 and, where
 * present, a user field holding App.mUserInfo.userId when App.mUserInfo is set,
 * App.mAccessTokenValue is true and the id is not empty, or the word none otherwise. Requests are
 * queued with enqueue, so every method returns at once and the reply arrives later on an OkHttp
 * worker thread. Reply bodies are parsed by the matching DataFacade method and passed to the
 * LoadingDataCallback given to the constructor, while fetchProductDetail hands the raw reply to a
 * caller's own Callback.
 */
package com.drarilix.bailingwo.main.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.main.data.DataFacade;
import com.drarilix.bailingwo.main.data.Product;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 数据管理器, 通过异步线程去加载数据
 */
public class FetchDataManager {

    /**
     * Created in the constructor and reused by every request, so all calls share its connection
     * pool and dispatcher threads.
     */
    private OkHttpClient mOkHttpClient;

    private Context mContext;

    /**
     * The single listener for every request except likeOrNotProduct and fetchProductDetail; a
     * result carries no tag saying which method asked for it, so a listener that starts two kinds
     * of request at once cannot tell their replies apart by the callback alone.
     */
    private LoadingDataCallback mLoadingDataCallback;

    public interface LoadingDataCallback {
        /**
         * Receives parsed lists from fetchDetailProductById, searchKeyWords and fetchMyLikeData,
         * and also from the three up-aware fetches when up is 0; fetchKeyword passes a one-element
         * list holding the unparsed reply text. Called on an OkHttp worker thread, not the main
         * thread.
         */
        void loadingSuccess(ArrayList<Object> dataList);

        /**
         * Receives the results of fetchData, fetchDataForCategory and fetchArticleData when up is
         * not 0. Every other request reports through loadingSuccess.
         */
        void refreshData(ArrayList<Object> dataList);

        /**
         * Called when the request itself fails with an IOException, such as no connection;
         * likeOrNotProduct and fetchKeyword only log such failures, and a reply whose parse yields
         * null reports neither this nor success.
         */
        void loadingFail();
    }

    public FetchDataManager(Context context, LoadingDataCallback callback) {
        mContext = context;
        mLoadingDataCallback = callback;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Requests one page of product items. For example tab 2, up 0, theme 1 and an empty time with
     * no user sends tab=2, up=0, os=0, theme=1, user=none, and the parsed list later goes to
     * loadingSuccess; with up 1 and the same reply it would go to refreshData instead.
     */
    public void fetchData(int tab, int up, int theme, String time) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder = builder.add("tab", tab + "").add("up", up + "").add("os", 0 + "").add("theme", theme + "");
        // time is added only when it is neither null nor empty, since TextUtils.isEmpty treats
        // both alike, so a first load can leave it out.
        if (!TextUtils.isEmpty(time)) {
            builder.add("time", time);
        }
        // All three checks are needed: the id is sent only when a user object exists, the token
        // flag is set and the id is non-empty; any other case falls back to the literal none, so
        // the field is always present.
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/catalogue?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns immediately and neither callback runs on the calling thread, so this
        // method has no result of its own.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body into memory and closes it, which releases the
                // connection; an HTTP error status still arrives here rather than in onFailure,
                // and its body goes to the parser as is.
                String data = response.body().string();
                ArrayList<Object> productList = DataFacade.getProductData(data);
                if (productList != null) {
                    // up is the value passed in when the request was made, captured by the
                    // anonymous class.
                    if (up == 0) {
                        mLoadingDataCallback.loadingSuccess(productList);
                    } else {
                        mLoadingDataCallback.refreshData(productList);
                    }
                }
            }
        });
    }

    /**
     * Sends the same form as fetchData but parses the reply as category data. up chooses
     * loadingSuccess or refreshData, as in fetchData.
     */
    public void fetchDataForCategory(int tab, int up, int theme, String time) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder = builder.add("tab", tab + "").add("up", up + "").add("os", 0 + "").add("theme", theme + "");
        if (!TextUtils.isEmpty(time)) {
            builder.add("time", time);
        }
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }

        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/catalogue?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                // Only the parser differs from fetchData: the same fields go to the same address,
                // and getCategoryProductData reads the reply.
                ArrayList<Object> productList = DataFacade.getCategoryProductData(data);
                if (productList != null) {
                    if (up == 0) {
                        mLoadingDataCallback.loadingSuccess(productList);
                    } else {
                        mLoadingDataCallback.refreshData(productList);
                    }
                }
            }
        });
    }


    /**
     * Requests article items; unlike fetchData the form carries no tab or theme, only up, os, the
     * optional time and user, and up picks loadingSuccess or refreshData the same way.
     */
    public void fetchArticleData(int up, String time) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        builder = builder.add("up", up + "").add("os", 0 + "");
        if (!TextUtils.isEmpty(time)) {
            builder.add("time", time);
        }
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/article?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                ArrayList<Object> articleList = DataFacade.getArticleData(data);
                if (articleList != null) {
                    if (up == 0) {
                        mLoadingDataCallback.loadingSuccess(articleList);
                    } else {
                        mLoadingDataCallback.refreshData(articleList);
                    }
                }
            }
        });
    }


    /**
     * Asks for one product by id; the reply is parsed by getDetailProduct and always goes to
     * loadingSuccess, since there is no up flag.
     */
    public void fetchDetailProductById(String id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The "" + id concatenation turns a null id into the text null rather than throwing.
        builder = builder.add("id", "" + id).add("os", 0 + "");
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/product?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                ArrayList<Object> productList = DataFacade.getDetailProduct(data);
                if (productList != null) {
                    mLoadingDataCallback.loadingSuccess(productList);
                }
            }
        });
    }

    /**
     * FormEncodingBuilder URL-encodes the keyword, so spaces and non-ASCII text are
     * percent-encoded in the body.
     */
    public void searchKeyWords(String keyword) {
        FormEncodingBuilder builder = new FormEncodingBuilder().add("keyword", keyword)
                .add("os", 0 + "");
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/search?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                ArrayList<Object> productList = DataFacade.getProductDataByKeyWord(data);
                if (productList != null) {
                    mLoadingDataCallback.loadingSuccess(productList);
                }
            }
        });
    }

    public void likeOrNotProduct(Product product) {
        // Nothing is sent unless a product is given and the token flag is set; otherwise the call
        // does nothing and reports nothing.
        if (product != null && App.mAccessTokenValue) {
            FormEncodingBuilder builder = new FormEncodingBuilder();
            // like is 1 when product.isSaved is true and 0 otherwise, so the state sent is
            // whatever isSaved holds at the moment of the call.
            builder = builder.add("id", product.id + "")
                    .add("like", (product.isSaved ? 1 : 0) + "")
                    .add("weight", product.weight + "")
                    .add("os", 0 + "");
            if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
                builder.add("user", App.mUserInfo.userId);
            } else {
                builder.add("user", "none");
            }
            RequestBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url("https://www.storefront.example/like?")
                    .post(formBody)
                    .build();
            if (mOkHttpClient == null) {
                mOkHttpClient = new OkHttpClient();
            }
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {
                    // Failures are only logged; the listener is never told whether the like was
                    // stored.
                    Log.d("test", "error");
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The reply is not read, but closing the body returns the connection to the
                    // client's pool.
                    response.body().close();
                }
            });
        }
    }

    /**
     * Fetches keywords for the current user or none, without parsing the reply.
     */
    public void fetchKeyword() {
        FormEncodingBuilder builder = new FormEncodingBuilder().add("os", 0 + "");
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/keyword?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // Failures are only logged; mLoadingDataCallback is not told, so a listener
                // waiting for keywords gets no call at all.
                Log.d("test", "error");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                if (data != null) {
                    if (mLoadingDataCallback != null) {
                        // The whole reply text becomes the only element, so the listener must
                        // parse it itself.
                        ArrayList<Object> keywords = new ArrayList<Object>();
                        keywords.add(data);
                        mLoadingDataCallback.loadingSuccess(keywords);
                    }
                }
            }
        });
    }

    public void fetchMyLikeData() {
        FormEncodingBuilder builder = new FormEncodingBuilder().add("os", 0 + "");
        if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            builder.add("user", App.mUserInfo.userId);
        } else {
            builder.add("user", "none");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url("https://www.storefront.example/mylike?")
                .post(formBody)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (mLoadingDataCallback != null) {
                    mLoadingDataCallback.loadingFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String data = response.body().string();
                // Reuses the search parser, so liked items arrive in the same form as search
                // results.
                ArrayList<Object> productList = DataFacade.getProductDataByKeyWord(data);
                if (productList != null) {
                    mLoadingDataCallback.loadingSuccess(productList);
                }
            }
        });
    }

    /**
     * Unlike the other methods, the reply goes to the caller's Callback, not to
     * mLoadingDataCallback, on an OkHttp worker thread. When the product is null or the user check
     * fails, nothing is sent and callback is never called, so a caller cannot rely on hearing back
     * in that case.
     */
    public void fetchProductDetail(Product product, Callback callback) {
        if (product != null && App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
            FormEncodingBuilder builder = new FormEncodingBuilder().add(
                    "os", 0 + "");
            builder.add("id", product.id);
            builder.add("weight", product.weight + "");
            // The outer condition already holds here, so user is always added and this form never
            // carries the none fallback.
            if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
                builder.add("user", App.mUserInfo.userId);
            }
            RequestBody formBody = builder.build();
            Request request = new Request.Builder()
                    .url("https://www.storefront.example/detail?")
                    .post(formBody)
                    .build();
            if (mOkHttpClient == null) {
                mOkHttpClient = new OkHttpClient();
            }
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(callback);
        }
    }


}
