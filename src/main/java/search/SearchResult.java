package search;

import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.util.List;

/**
 * One delivery of a file search: the files found so far and how far the search has got.
 */
public class SearchResult {
    private List<FileMetaData> dataList;
    private ProgressData progress;

    public List<FileMetaData> getDataList() {
        return dataList;
    }

    public void setDataList(List<FileMetaData> dataList) {
        this.dataList = dataList;
    }

    public void setProgress(ProgressData progress) {
        this.progress = progress;
    }
}
