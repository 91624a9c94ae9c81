package com.galvedor.microservices.restfulexception.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.galvedor.microservices.restfulexception.exception.TransformationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class JsonUtils.
 */
public final class JsonUtils {

    /**
     * Instantiates a new json utils.
     */
    private JsonUtils() {

    }

    /**
     * The Jackson based ObjectMapper
     */
    private static ObjectMapper objMapper;

    /**
     * Generate json mapper.
     *
     * @return A Jackson ObjectMapper used to transform objects to/from JSON
     */
    private static synchronized ObjectMapper generateJsonMapper() {
        // Lazily creates one shared mapper on first use; the method is synchronized, so concurrent
        // first calls cannot build two instances and every later call gets the same one.
        if (objMapper == null) {
            objMapper = new ObjectMapper();
        }

        return objMapper;
    }

    /**
     * Marshall a POJO's instance data into a json string using jackson.
     *
     * @param entity instance data for which json string is to be generated
     * @return the corresponding json string
     * @throws TransformationException
     */
    public static synchronized String marshall(Object entity) {
        try {
            // Checked JsonProcessingException is wrapped so callers only face the unchecked
            // TransformationException.
            return generateJsonMapper().writeValueAsString(entity);
        } catch (JsonProcessingException e) {
            throw new TransformationException("Unable to marshall entity into Json String", e);
        }
    }

    /**
     * Unmarshall json string into a Map using Jackson.
     *
     * @param jsonString the json string that needs to be unmarshalled
     * @return the corresponding map based on the json
     * @throws TransformationException
     */
    public static synchronized Map<String, String> unMarshallMap(String jsonString) {
        try {
            // The anonymous TypeReference keeps the HashMap<String, String> type at runtime, so
            // JSON values are bound as strings rather than left as generic objects; a failure to
            // bind them ends up as TransformationException.
            return generateJsonMapper().readValue(jsonString,
                    new TypeReference<HashMap<String, String>>() {
                    });
        } catch (IOException e) {
            throw new TransformationException("Unable to marshall JSON String into Map", e);
        }
    }

    /**
     * Unmarshall json string into a POJO object of the specified type using
     * Jackson.
     *
     * @param jsonString    the json string that needs to be marshalled into a
     *                      POJO
     * @param typeReference The type reference used during unmarshalling
     * @return The POJO of the specified type
     * @throws TransformationException
     */
    public static synchronized <T> T unmarshallObject(String jsonString, TypeReference<T> typeReference) {
        try {
            return generateJsonMapper().readValue(jsonString, typeReference);
        } catch (IOException e) {
            throw new TransformationException("Unable to marshall JSON String into Map", e);
        }
    }

    /**
     * Unmarshall json string into a list of POJO objects of the specified type
     * using Jackson.
     *
     * @param jsonString The json string that needs to be marshalled into a POJO
     * @param clazz      the object type for each member of the list
     * @return The list of POJOs of the specified type
     * @throws TransformationException
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> List<T> unmarshallListObject(String jsonString, Class clazz) {
        try {
            // Builds ArrayList<clazz> as a runtime type; with clazz alone, Jackson would read each
            // element as a generic map instead of the requested class.
            TypeFactory t = TypeFactory.defaultInstance();
            CollectionType type = t.constructCollectionType(ArrayList.class, clazz);

            // The elements are of type T only when T matches clazz, because the element type comes
            // from clazz and not from T.
            return generateJsonMapper().readValue(jsonString, type);
        } catch (IOException e) {
            throw new TransformationException("Unable to marshall JSON String into Map", e);
        }
    }

    /**
     * Converts from an Object of type <T> to an object of type <U> using the
     * underlying Jackson ObjectMapper's convertValue method
     *
     * @param from The object to be converted
     * @param to   The type of the object to be returned
     * @return The converted object of type U
     */
    public static <T, U> U convert(T from, Class<U> to) {
        // Unlike the other methods, this one is not synchronized and catches nothing; a failed
        // conversion surfaces as Jackson's own IllegalArgumentException rather than
        // TransformationException.
        return generateJsonMapper().convertValue(from, to);
    }

}
