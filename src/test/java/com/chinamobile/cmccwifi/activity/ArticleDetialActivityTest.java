package com.chinamobile.cmccwifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetialActivityTest {

    @After
    public void plainClient() {
        OkHttpUtils.initClient(null);
    }

    @Test
    public void postsTheArticleIdsAndShowsTheArticle() throws Exception {
        // The article server answers on this machine: the client that the screen's requests go through replies itself.
        final List<String> asked = new ArrayList<>();
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            Request r = chain.request();
            Buffer body = new Buffer();
            r.body().writeTo(body);
            asked.add(r.url() + " " + r.header("Mpost-bizId") + " " + body.readUtf8());
            return new Response.Builder().request(r).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"),
                            "{\"body\":{\"title\":\"WLAN news\",\"content\":\"<p>text</p>\"}}")).build();
        }).build());
        // As the discovery page opens an article of its list.
        ArticleDetialActivity a = Robolectric.buildActivity(ArticleDetialActivity.class,
                new Intent().putExtra("serialId", 7).putExtra("columnId", 3)).setup().get();
        TextView title = (TextView) a.findViewById(R.id.tv_back_title);
        for (int i = 0; i < 200 && !"WLAN news".contentEquals(title.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).startsWith("http://content.example/mpost/item/loadItemContent.do 2017 {"));
        assertTrue(asked.get(0), asked.get(0).endsWith("{\"serialId\":7,\"columnId\":3}"));
        assertEquals("WLAN news", title.getText().toString());
        assertEquals("<p>text</p>", shadowOf((WebView) a.findViewById(R.id.web_articledetial)).getLastLoadDataWithBaseURL().data);
    }
}
