package welbezo.basicmodel;

public class UserInfoErrorResult {
}
