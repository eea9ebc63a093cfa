package welbezo.basicmodel;

import java.util.List;

/**
 * Error reply (HTTP 422) of login, register and bind: {"errors":{"email":[...],"password":[...]}}.
 * A list is null when its field has no error.
 */
public class RegistErrorResult {
    private Errors errors;

    public Errors getErrors() {
        return errors;
    }

    public static class Errors {
        private List<String> email;
        private List<String> password;

        public List<String> getEmail() {
            return email;
        }

        public List<String> getPassword() {
            return password;
        }
    }
}
