/*
 * Supplies Retrofit with XML converters: responses become instances of the declared class via
 * XmlResponseBodyConverter, and requests are sent as the string they hold via
 * XmlRequestBodyConverter.
 */
package com.chinamobile.cmccwifi.api.converter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class XmlConverterFactory extends Converter.Factory
{

    public static XmlConverterFactory create()
    {
        return new XmlConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) 
	{
        // Generic types such as List<Foo> are not a Class, so returning null lets Retrofit try the
        // next registered factory.
        if (!(type instanceof Class))
		{ return null; }
        @SuppressWarnings("unchecked") Class<Object> c = (Class<Object>) type;
        return new XmlResponseBodyConverter<Object>(c);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return new XmlRequestBodyConverter();
    }

    private XmlConverterFactory()
	{
    }
}
