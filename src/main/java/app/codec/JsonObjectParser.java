/*
 * Singleton ResponseDecoder for JSON objects. parseResult cuts off any trailing script, then
 * applies KeywordEncoder.decode and AesCrypto.decryptSafe before parsing, and reads sign and
 * retCode from the object. parse and serialize skip that pipeline.
 */
package app.codec;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.AesCrypto;
import app.text.KeywordEncoder;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

public class JsonObjectParser implements ResponseDecoder<JSONObject> {

    private static JsonObjectParser INSTANCE = new JsonObjectParser();

    @Override
    public DecodeResult<JSONObject> parseResult(byte[] data) {
        DecodeResult<JSONObject> result = new DecodeResult<>();
        String contenxt = new String(data);
        if(StringUtils.isEmpty(contenxt)){
            return null;
        }
        
        String base64 = contenxt;
        try {
            // Here the cut comes before decoding, unlike the other parsers; a throw at any stage
            // leaves the text from the last step that finished.
            int index = base64.indexOf("<script");
            if (index > 0) {
                base64 = base64.substring(0, index);
            }
            base64 = KeywordEncoder.decode(base64);
            base64 = AesCrypto.decryptSafe(base64);
        } catch (Exception e) {
            // go on with the text as far as it was processed
        }
        try {
            JSONObject jsonObject = new JSONObject(base64);
            result.data = jsonObject;
            // Missing keys give sign "" and retCode 200.
            result.sign = JsonUtils2.getString(jsonObject, "sign", "");

            result.retCode = JsonUtils2.getInt(jsonObject, "retCode", 200);
        } catch (JSONException e) {
            // A null sign marks text that was not a JSON object; other exceptions leave whatever
            // fields were already set.
            result.sign = null;
        } catch (Exception e) {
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
            return new JSONObject(contenxt);
        } catch (Exception e) {
            return null;
        }
    }
    
    private JsonObjectParser(){}

    public static JsonObjectParser getInstance(){
        return INSTANCE;
    }

    @Override
    public byte[] serialize(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        byte[] json = null;
        try {
            // Running out of memory while building the string yields null instead of propagating.
            json = obj.toString().getBytes();
        } catch (OutOfMemoryError er) {
            return null;
        }
        return json;
    }
}
