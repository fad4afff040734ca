/*
 * Holds a decoded payload together with its sign and return code.
 */
package app.codec;

public class DecodeResult<T> {
    public T data;
    public String sign;
    public int retCode;
}
