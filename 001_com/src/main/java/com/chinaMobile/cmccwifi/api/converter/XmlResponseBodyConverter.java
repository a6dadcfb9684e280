/*
 * Parses a Retrofit response body as XML into an instance of one fixed class using XStream. Each
 * call builds a fresh XStream, limits the types it may create, registers the class's annotations,
 * parses the body's characters and closes the body.
 */
package com.chinamobile.cmccwifi.api.converter;

import retrofit2.Converter;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import okhttp3.ResponseBody;

public class XmlResponseBodyConverter<T> implements Converter {
    private final Class<T> type;

    @Override
    public Object convert(Object value) throws IOException 
	{
        return deserialize((ResponseBody) value);
    }

    XmlResponseBodyConverter(Class<T> type) 
	{
        this.type = type;
    }

    public T deserialize(ResponseBody value) throws IOException 
	{
        // Runtime errors pass through unchanged, checked ones are wrapped in RuntimeException, and
        // the body is closed on every path.
        try
		{
            XStream xStream = new XStream(new DomDriver());
            restrictTypes(xStream);
            xStream.autodetectAnnotations(true);
            xStream.processAnnotations(type);
            T result = (T) xStream.fromXML(value.charStream());
            // A null parse result is reported as IllegalStateException instead of being returned.
            if (result == null)
            { throw new IllegalStateException("Could not deserialize body as " + type); }
            return result;
        }
		catch (RuntimeException e)
		{ throw e; }
		catch (Exception e)
		{ throw new RuntimeException(e); }
        finally
		{ value.close(); }
    }

    private void restrictTypes(XStream xStream)
	{
        // Starts from no allowed types, then opens only the ones listed below.
        xStream.addPermission(NoTypePermission.NONE);
        xStream.addPermission(NullPermission.NULL);
        xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xStream.addPermission(ArrayTypePermission.ARRAYS);
        xStream.allowTypes(new Class[] { String.class, type });
        xStream.allowTypeHierarchy(Collection.class);
        xStream.allowTypeHierarchy(Map.class);
        xStream.allowTypeHierarchy(Map.Entry.class);
        String name = type.getName();
        // For com.example.Foo the wildcard becomes com.example.**, admitting every class in that
        // package and its subpackages; a class with no package has no dot and gets no wildcard.
        int dot = name.lastIndexOf('.');
        if (dot > 0)
        { xStream.allowTypesByWildcard(new String[] { name.substring(0, dot) + ".**" }); }
    }
}
