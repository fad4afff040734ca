/*
 * Singleton ResponseDecoder for JSON objects that reads the return code from a "ret" key.
 * parseResult applies KeywordEncoder.decode, cuts off trailing script text and parses what is
 * left. parse and serialize work on plain JSON bytes.
 */
package app.codec;

import org.json.JSONException;
import org.json.JSONObject;

import app.text.KeywordEncoder;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

public class JsonObjectRetParser implements ResponseDecoder<JSONObject> {

    private static JsonObjectRetParser INSTANCE = new JsonObjectRetParser();

    @Override
    public DecodeResult<JSONObject> parseResult(byte[] data) {
        DecodeResult<JSONObject> result = new DecodeResult<>();
        String contenxt = new String(data);
        if(StringUtils.isEmpty(contenxt)){
            return null;
        }
        
        String base64 = contenxt;
        try {
            // Decoding runs before the cut; if it throws, the undecoded text is parsed unchanged.
            base64 = KeywordEncoder.decode(base64);
            int index = base64.indexOf("<script");
            if (index > 0) {
                base64 = base64.substring(0, index);
            }
        } catch (Exception e) {
            // go on with the text as far as it was processed
        }
        try {
            JSONObject jsonObject = new JSONObject(base64);
            result.data = jsonObject;
            result.sign = JsonUtils2.getString(jsonObject, "sign", "");

            // Missing keys default to sign "" and retCode 200, the same as an explicit 200.
            result.retCode = JsonUtils2.getInt(jsonObject, "ret", 200);
        } catch (JSONException e) {
            // On failure data is null, retCode 0 and sign null, which callers can test for.
            result.sign = null;
        }
        return result;
    }

    @Override
    public JSONObject parse(byte[] data) {
        String contenxt = new String(data);
        if(StringUtils.isEmpty(contenxt)){
            return null;
        }
        try {
            // No decoding here: the bytes must already be plain JSON, or null is returned.
            return new JSONObject(contenxt);
        } catch (Exception e) {
            return null;
        }
    }
    
    private JsonObjectRetParser(){}

    public static JsonObjectRetParser getInstance(){
        return INSTANCE;
    }

    @Override
    public byte[] serialize(JSONObject obj) {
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
