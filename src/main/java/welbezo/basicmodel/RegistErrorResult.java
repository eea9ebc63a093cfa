package welbezo.basicmodel;

public class RegistErrorResult {
}
