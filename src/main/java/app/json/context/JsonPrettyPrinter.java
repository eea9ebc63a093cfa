package app.json.context;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.core.util.Separators;

import java.io.IOException;

/**
 * Fields declared in an interface are implicitly public static final, so separators and
 * rootSeparator are constants shared by all implementations.
 */
public interface JsonPrettyPrinter
{
    //常量初始化

    Separators separators = Separators.createDefaultInstance();

    /**
     * A single space is placed between consecutive root-level values.
     */
    SerializedString rootSeparator = new SerializedString(" ");

    void writeObjectFieldValueSeparator(JsonGenerator g)
            throws IOException;

    void writeObjectEntrySeparator(JsonGenerator g)
            throws IOException;

    void writeStartObject(JsonGenerator g) throws IOException;

    /**
     * @param nrOfEntries Number of direct members of the object that have been output
     */
    void writeEndObject(JsonGenerator g, int nrOfEntries) throws IOException;

    void beforeObjectEntries(JsonGenerator g) throws IOException;

    void writeStartArray(JsonGenerator g) throws IOException;

    /**
     * @param nrOfValues Number of direct members of the array that have been output
     */
    void writeEndArray(JsonGenerator g, int nrOfValues) throws IOException;

    void beforeArrayValues(JsonGenerator g) throws IOException;

    void writeArrayValueSeparator(JsonGenerator g) throws IOException;

    void writeRootValueSeparator(JsonGenerator g) throws IOException;
}
