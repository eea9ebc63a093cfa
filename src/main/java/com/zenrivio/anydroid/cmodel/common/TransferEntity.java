package com.zenrivio.anydroid.cmodel.common;

import java.util.List;

public class TransferEntity {
    private List<String> paths;

    public List<String> getPaths() {
        return paths;
    }
}
