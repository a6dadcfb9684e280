package com.chinamobile.cmccwifi.api.converter;

import static org.junit.Assert.assertEquals;

import com.chinamobile.cmccwifi.bean.AdResponseBean;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Converter;
import retrofit2.Retrofit;

/** The converter of the XML service: the request string goes out as is, the reply fills the bean. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmlConverterFactoryTest {
    /**
     * Retrofit needs only a base URL to build. The converters never connect to it, so any address
     * will do.
     */
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/").build();

    @Test
    @SuppressWarnings("unchecked")
    public void adReportReplyFillsItsBean() throws Exception {
        XmlConverterFactory factory = XmlConverterFactory.create();
        // Asked for a String body, the factory must write the text unchanged, with no XML
        // serialization around it. The cast lets convert accept it.
        Converter<Object, RequestBody> out = (Converter<Object, RequestBody>) factory
                .requestBodyConverter(String.class, new Annotation[0], new Annotation[0], retrofit);
        // The body is written to a buffer so its exact bytes can be compared.
        Buffer sent = new Buffer();
        out.convert("<root><tagId>7</tagId></root>").writeTo(sent);
        assertEquals("<root><tagId>7</tagId></root>", sent.readUtf8());

        Converter<ResponseBody, ?> in = factory.responseBodyConverter(AdResponseBean.class, new Annotation[0], retrofit);
        // The reply has an XML declaration and only a responseHeader. The bean is filled by tag
        // name, with returnCode read as the number 0.
        AdResponseBean reply = (AdResponseBean) in.convert(ResponseBody.create(MediaType.parse("text/xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><responseHeader><returnCode>0</returnCode>"
                        + "<errorMessage>ok</errorMessage><timestamp>20261214</timestamp></responseHeader></root>"));
        assertEquals(0, reply.getResponseHeader().getReturnCode());
        assertEquals("ok", reply.getResponseHeader().getErrorMessage());
    }
}
