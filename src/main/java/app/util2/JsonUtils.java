/*
 * Wraps Gson to parse JSON into an object or into a List of a given class, and to serialize
 * objects, creating a new Gson on each call. The parse methods return null on JsonSyntaxException
 * instead of throwing.
 */
package app.util2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    /**
     * Describes List<elementType> at run time, so Gson learns the element class that erasure hides
     * from Class<T> alone.
     */
    private static class ListElementType implements ParameterizedType {
        Class  elementType;

        public ListElementType(Class  elementType) {
            this.elementType = elementType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            // Null because List is a top-level type with no enclosing owner.
            return null;
        }

        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException jsException) {
        }
        return null;
    }

    public static <T> List<T>  fromJsonList(String jsonStr, Class<T> clazz)  {
        try {
            ListElementType elementType = new ListElementType(clazz);
            return new Gson().fromJson(jsonStr, elementType);
        } catch (JsonSyntaxException jsException) {
        }
        return null;
    }


    public static String toJson(Object obj){
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

}
