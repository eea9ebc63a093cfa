package loader;

import com.zenrivio.anydroid.model.file.FileClassification;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;

import java.util.Arrays;
import java.util.List;

import app.media.FileProvider;
import request.LoadRequest;
import rx.RxHelper;

/**
 * Loads one page of files of a category (word, excel, ppt, pdf, txt, epub, recording, or a
 * FileClassification kind such as zip). Same name suffixes as FileSearchModel.
 */
public class FileLoader extends AppLoader<List<FileMetaData>> {
    private final String category;

    public FileLoader(String category) {
        this.category = category;
    }

    @Override
    public void load(LoadRequest request, IConsumer<List<FileMetaData>> result) {
        new RxHelper<LoadRequest, List<FileMetaData>>().subscribeFunction(request, r -> query(r), result);
    }

    private List<FileMetaData> query(LoadRequest request) {
        FileProvider provider = new FileProvider();
        List<String> suffixes = suffixes(category);
        if (suffixes == null) {
            List<String> mimeTypes = FileClassification.getInstance().getSearchMimeTypes(category);
            return provider.queryFilesFiltered(request.getOffset(), request.getLimit(), "mime_type", mimeTypes, null, null);
        }
        return provider.queryByNames(request.getOffset(), request.getLimit(), "_data", suffixes);
    }

    private static List<String> suffixes(String category) {
        switch (category) {
            case "word":
                return Arrays.asList(".doc", ".docx");
            case "excel":
                return Arrays.asList(".xlsx", ".xls");
            case "ppt":
                return Arrays.asList(".ppt", ".pptx");
            case "pdf":
                return Arrays.asList(".pdf");
            case "txt":
                return Arrays.asList(".txt");
            case "epub":
                return Arrays.asList(".epub", ".zyepub");
            case "recording":
                return Arrays.asList(".m4a");
            default:
                return null;
        }
    }
}
