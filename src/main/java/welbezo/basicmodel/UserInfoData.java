package welbezo.basicmodel;

public class UserInfoData {
}
