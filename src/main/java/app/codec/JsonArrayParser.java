/*
 * Singleton ResponseDecoder for JSON arrays. parseResult decodes the text with KeywordEncoder and
 * cuts off any trailing script before parsing. parse reads the bytes as JSON directly, and
 * serialize turns an array back into bytes.
 */
package app.codec;

import org.json.JSONArray;
import org.json.JSONException;

import app.text.KeywordEncoder;
import com.melnodex.core.utils.StringUtils;

public class JsonArrayParser implements ResponseDecoder<JSONArray> {

    private static JsonArrayParser INSTANCE = new JsonArrayParser();

    @Override
    public DecodeResult<JSONArray> parseResult(byte[] data) {
        DecodeResult<JSONArray> result = new DecodeResult<>();
        // Bytes are read with the platform default charset, and empty text returns null rather
        // than a result.
        String contenxt = new String(data);
        if(StringUtils.isEmpty(contenxt)){
            return null;
        }
        String base64 = contenxt;
        try {
            base64 = KeywordEncoder.decode(base64);
            int index = base64.indexOf("<script");
            // index > 0 leaves text that begins with <script untouched; if decode throws, the raw
            // text is parsed as it is.
            if (index > 0) {
                base64 = base64.substring(0, index);
            }
        } catch (Exception e) {
            // go on with the text as far as it was processed
        }
        try {
            JSONArray jsonObject = new JSONArray(base64);
            result.data = jsonObject;
            result.sign = "";
            result.retCode = 200;
        } catch (JSONException e) {
            // On failure data stays null and retCode stays 0, and a null sign marks the parse
            // error.
            result.sign = null;
        }
        return result;
    }

    @Override
    public JSONArray parse(byte[] data) {
        String contenxt = new String(data);
        if(StringUtils.isEmpty(contenxt)){
            return null;
        }
        try {
            return new JSONArray(contenxt);
        } catch (Exception e) {
            return null;
        }
    }
    
    private JsonArrayParser(){}
    
    public static JsonArrayParser getInstance(){
        return INSTANCE;
    }
    
    @Override
    public byte[] serialize(JSONArray obj) {
        if (obj == null) {
            return null;
        }
        byte[] json = null;
        try {
            json = obj.toString().getBytes();
        } catch (OutOfMemoryError er) {
            return null;
        }
        return json;
    }
}
