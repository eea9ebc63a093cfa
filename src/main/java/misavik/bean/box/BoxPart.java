package misavik.bean.box;

import misavik.box.BoxuploadPart;

public class BoxPart {
    private BoxuploadPart part;

    public BoxuploadPart getPart() { return part; }
}
