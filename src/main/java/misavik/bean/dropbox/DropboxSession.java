package misavik.bean.dropbox;

import com.google.gson.annotations.SerializedName;

public class DropboxSession {
    @SerializedName("session_id")
    private String session;

    public String getSession() { return session; }
}
