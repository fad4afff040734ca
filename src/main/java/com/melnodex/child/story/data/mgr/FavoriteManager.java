/*
 * Sends a delete request for one audio or video work and reports the server's answer to an
 * optional callback. The endpoint is chosen from the bean's method and the id comes from its
 * tableId. A JSON reply whose retCode is 200 becomes onSuccess. Any other code, a null reply or a
 * transport error becomes onFailed.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONObject;

public class FavoriteManager {
    private static FavoriteManager instance = new FavoriteManager();

    public void submit(CommonBean commonBean, final Callbacks.ActionCallback actionCallback) {
        // A null bean sends nothing, and the callback is never called.
        if (commonBean != null) {
            int method = commonBean.method;
            int id = commonBean.tableId;
            // A method of 101 picks the audio endpoint; any other value, including 0, picks the
            // video endpoint.
            JsonRequestFactory.createJsonRequest().executePost(method == 101 ? ServerApi.deleteAudioWork(id) : ServerApi.deleteVideoWork(id), null, false, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                @Override
                public void onRemote(JSONObject json) {
                    // Stays -1 when the reply is null, so onFailed gets -1 then. A reply without
                    // retCode reports 0 instead.
                    int retCode = -1;
                    if (json != null) {
                        retCode = JsonUtils2.getInt(json, "retCode", 0);
                        if (retCode == 200) {
                            if (actionCallback != null) {
                                actionCallback.onSuccess();
                                return;
                            }
                            return;
                        }
                    }
                    if (actionCallback != null) {
                        actionCallback.onFailed(retCode);
                    }
                }
            }, new NetworkCallbacks.ErrorListener() {

                @Override
                public void onError(HttpResult httpResult) {
                    // Transport errors carry no server code, so -1 is reported, the same as for a
                    // null reply.
                    if (actionCallback != null) {
                        actionCallback.onFailed(-1);
                    }
                }
            }, true, true);
        }
    }

    public static FavoriteManager getInstance() {
        return instance;
    }
}
