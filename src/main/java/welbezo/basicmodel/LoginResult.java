package welbezo.basicmodel;

public class LoginResult {
}
