/*
 * Abstract type that declares no members of its own beyond what JsonBase provides.
 */
package app.json.context;

public abstract class JsonContextBase extends JsonBase{

}
