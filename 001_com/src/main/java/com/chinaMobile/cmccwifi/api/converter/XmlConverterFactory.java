package com.chinamobile.cmccwifi.api.converter;

import b.f;
import b.s;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class XmlConverterFactory extends f.a_2
{

    public static XmlConverterFactory create()
    {
        return new XmlConverterFactory();
    }

    @Override
    public f<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, s retrofit) 
	{
        if (!(type instanceof Class))
		{ return null; }
        @SuppressWarnings("unchecked") Class<Object> c = (Class<Object>) type;
        return new XmlResponseBodyConverter<Object>(c);
    }

    @Override
    public f<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, s retrofit) {
        return new XmlRequestBodyConverter();
    }

    private XmlConverterFactory()
	{
    }
}
