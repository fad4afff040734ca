/*
 * Converts between raw bytes and T, with a variant that wraps results.
 */
package app.codec;

public interface ResponseDecoder<T> {
	T parse(byte[] data);

    DecodeResult<T> parseResult(byte[] data);
	
	byte[] serialize(T obj);
}
