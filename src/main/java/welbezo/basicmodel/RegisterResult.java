package welbezo.basicmodel;

public class RegisterResult {
}
