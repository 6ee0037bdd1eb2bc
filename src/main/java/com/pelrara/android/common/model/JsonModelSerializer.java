/*
 * Reads JSON text into a model object by turning it into element start, element end and text
 * events for the XmlSaxHandler base class. readInto creates the handler and calls readRoot, which
 * skips input up to the first brace or bracket. readValue then walks the values recursively
 * through readObject, readArray and the scalar writers. Object keys become element names, each
 * array item becomes a repeated element named after the array's key, and scalars become text.
 * After onBind finds the object is its own context, values are also written through a JsonWriter
 * into the builder until onTextEnd closes it.
 */
package com.pelrara.android.common.model;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.Reader;

/**
 * Reads JSON into a model object by replaying it as element events; while
 * bound to its own context, echoes the JSON into an output builder.
 */
public class JsonModelSerializer extends XmlSaxHandler {

	/**
	 * Serialize the JSON stream into the object
	 */
	public static void readInto(Object obj, Object stream) throws Exception {
		readInto(obj, obj.getClass(), stream, false);
	}

	/**
	 * Serialize the JSON stream into the object
	 */
	public static void readInto(Object obj, Object stream, boolean lenient) throws Exception {
		readInto(obj, obj.getClass(), stream, lenient);
	}

	public static void readInto(Object obj, Class<?> clazz, Object stream, boolean lenient) throws Exception {
		JsonModelSerializer ser = new JsonModelSerializer(obj, clazz);
		ser.readRoot(stream, lenient);
	}

	private JsonReader reader;
	private JsonWriter writer;
	private boolean writing;

	private JsonModelSerializer(Object obj, Class<?> clazz) {
		super(obj, clazz);
	}

	/**
	 * A raw InputStream is decoded with the platform default charset; any other stream must be a
	 * Reader, or the cast below ends in the RuntimeException.
	 */
	private void readRoot(Object stream, boolean lenient) {
		if( stream instanceof InputStream )
			stream = new InputStreamReader((InputStream)stream);
		try {
			PushbackReader r = new PushbackReader((Reader)stream);
			int ccur;
			// Skip anything before the first object or array
			while( (ccur = r.read()) != -1 ) {
				if( ccur == '{' || ccur == '[' ) {
					// Pushing the bracket back lets JsonReader read it as the first token; for
					// input abc{"k":1} only the three leading characters are dropped.
					r.unread(ccur);
					break;
				}
			}
			// Input with no brace or bracket returns without touching the object.
			if( ccur == -1 )
				return;
			reader = new JsonReader(r);
			reader.setLenient(lenient);
			// The root value is wrapped in an element named ".".
			readValue(".");
		}
		catch( Exception e ) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Numbers fall through to the last branch and arrive as their text through nextString.
	 */
	private void readValue(String name) throws Exception {
		JsonToken t = reader.peek();
		if( t.equals(JsonToken.BEGIN_OBJECT) )
			readObject(name);
		else if( t.equals(JsonToken.BEGIN_ARRAY) ) {
			readArray(name);
		}
		else if( t.equals(JsonToken.BOOLEAN) )
			writeBoolean(name, reader.nextBoolean());
		else if( t.equals(JsonToken.NULL) )
			readNull();
		else
			writeString(name, reader.nextString());
	}

	private void readNull() throws Exception {
		if( writing )
			writer.nullValue();
		// When not writing JSON, a null adds no element or text; nextNull only consumes it.
		reader.nextNull();
	}

	private void writeBoolean(String name, boolean val) throws Exception {
		if( writing )
			writer.value(val);
		else {
			if( name != null )
				startElement("", name, null, null);
			appendText(Boolean.toString(val));
			if( name != null )
				endElement("", name, null);
		}
	}

	private void writeString(String name, String val) throws Exception {
		if( writing )
			writer.value(val);
		else {
			if( name != null )
				startElement("", name, null, null);
			appendText(val);
			if( name != null )
				endElement("", name, null);
		}
	}

	private void readObject(String name) throws Exception {
		reader.beginObject();
		if( name != null )
			startElement("", name, null, null);
		if( writing )
			writer.beginObject();
		while( reader.hasNext() ) {
			String objName = reader.nextName();
			if( writing )
				writer.name(objName);
			readValue(objName);
		}
		if( writing )
			writer.endObject();
		if( name != null )
			endElement("", name, null);
		reader.endObject();
	}

	private void readArray(String name) throws Exception {
		reader.beginArray();
		// An empty array emits no element; ["a","b"] under key tags gives two tags elements, with
		// texts a and b.
		boolean more = reader.hasNext();
		if( name != null && more )
			startElement("", name, null, null);
		if( writing )
			writer.beginArray();
		while( more ) {
			readValue(null);
			// Leaving here, before the repeat, keeps the last item's element open for the close
			// after the loop.
			if( !reader.hasNext() )
				break;
			// Each array item becomes a repeated element of the same name
			if( name != null && !writing ) {
				endElement("", name, null);
				startElement("", name, null, null);
			}
		}
		if( writing )
			writer.endArray();
		if( name != null && more )
			endElement("", name, null);
		reader.endArray();
	}

	/**
	 * Starts JSON output into the builder when the object is its own context.
	 */
	@Override
	public void onBind(StringBuilder sb, ModelObject o, ModelObject oc) {
		// JSON is written only when both arguments are the same instance.
		writing = o == oc;
		if( writing )
			writer = new JsonWriter(new StringBuilderWriter(sb));
	}

	/**
	 * Finishes the JSON output, if any.
	 */
	@Override
	public void onTextEnd() {
		if( writing ) {
			try {
				// Closing flushes the writer into the builder; a failure while closing is ignored.
				writer.close();
				writer = null;
			}
			catch( Exception e ) {
			}
			writing = false;
		}
	}
}
