package events;

/** EventBus events of the WeChat QR-code sign-in (WxCodeUtils posts them). */
public class WechatEvents {
    public static class GetCodeFailedEvent {}

    public static class QrcodeScannedEvent {}

    public static class LoginFailedEvent {
        /**
         * The error code of the failed sign-in, as given by the poster.
         */
        public int errCode;

        public LoginFailedEvent(int errCode) {
            this.errCode = errCode;
        }
    }
}
