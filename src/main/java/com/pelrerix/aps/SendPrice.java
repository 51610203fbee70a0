/*
 * Singleton that sends form parameters as an HTTP POST and returns the response body as text.
 * sendPostRequest blocks, so SendMail runs it on an AsyncTask background thread and shows the
 * result as a long Toast on the UI thread. An IOException is logged and yields an empty string, so
 * the Toast is then empty.
 */
package com.pelrerix.aps;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SendPrice {
    static SendPrice instance = new SendPrice();

    private SendPrice() {
    }

    public static SendPrice getInstance() {
        return instance;
    }

    public String sendPostRequest(final Map<String,String> postParameters) {

            OkHttpClient client = new OkHttpClient();

            String ret = "";
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> row : postParameters.entrySet()) {
                // Each map entry becomes one form field.
                bodyBuilder.add(row.getKey(), row.getValue());
            }
            RequestBody formBody = bodyBuilder.build();

            // The port comes from the build configuration.
            String url = "http://server.example:" + BuildConfig.HTTP_PORT.toString() + "/WebService/sendprice.htm";

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                ret = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return ret;


    }

    public void SendMail(Activity parent, final Map<String,String> postParameters){
        SendRequestSync task = new SendRequestSync(parent);
        task.execute(postParameters);

    }

    public class SendRequestSync extends AsyncTask<Map<String, String>, String, String>{
        private Activity parent;

        public SendRequestSync(Activity activity){

            parent = activity;
        }

        protected String doInBackground(Map<String, String> ... params){
            // Only the first parameter map passed to execute is sent.
            return sendPostRequest(params[0]);
        }

        protected void onPostExecute(String result){
            Toast msg = Toast.makeText(parent, result, Toast.LENGTH_LONG);
            msg.show();
        }
    }

}
