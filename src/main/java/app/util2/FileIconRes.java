package app.util2;

// Values returned are drawable resource ids.
public class FileIconRes {
    /**
     * Unmatched types get the default icon, and matching is exact and case-sensitive. A null
     * fileType throws NullPointerException at the switch, because there is no empty check here.
     */
    public static int getFileIconRes(String fileType) {
        int iconRes = 2131624023;
        switch (fileType) {
            case "image":
                iconRes = 2131624037;
                break;
            case "video":
                iconRes = 2131624045;
                break;
            case "audio":
                iconRes = 2131624032;
                break;
            case "text":
                iconRes = 2131624043;
                break;
            case "pdf":
                iconRes = 2131624034;
                break;
            case "word":
                iconRes = 2131624049;
                break;
            case "excel":
                iconRes = 2131624027;
                break;
            case "ppt":
                iconRes = 2131624039;
                break;
            case "apk":
                iconRes = 2131624020;
                break;
            case "zip":
                iconRes = 2131624050;
                break;
            case "folder":
                iconRes = 2131624029;
                break;
            case "book":
                iconRes = 2131624025;
                break;
        }

        return iconRes;
    }
}
