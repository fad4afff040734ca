package events;

/**
 * EventBus events about the picture-book part's signed-in user (BookUserMgr posts them; screens refresh on them).
 */
public class UserEvents {
    /**
     * These events carry no data; only the event type tells what changed, so receivers read the
     * current state themselves.
     */
    public static class UserInitEvent {}
    public static class UserLoginEvent {}
    public static class UserLogoutEvent {}
    public static class UserUnregEvent {}
    public static class UserBanEvent {}
    public static class UserInfoChangeEvent {}
    public static class KnowChangedEvent {}
    public static class LevelChangeEvent {}
    public static class LevelScoreEvent {}
    public static class LikeChangedEvent {}
    public static class ReadCountChangeEvent {}
    public static class ReadTimeChangeEvent {}
    public static class RecordCountChangeEvent {}
    public static class VipChangedEvent {}
    public static class BuyVipEvent {}
}
