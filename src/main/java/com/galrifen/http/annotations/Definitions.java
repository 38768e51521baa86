/*
 * Groups the app's protocol codes as constants in nested classes. The numeric codes are plain ints
 * rather than enums, so the compiler does not stop a value from one group, such as the 0 shared by
 * many groups, from being passed where another group is expected. The String constants are the
 * request names sent to the device.
 */
package com.galrifen.http.annotations;

public class Definitions {

    /**
     * Selects the DDNS provider; see SaveCommand, where the provider decides between
     * SET_HUMAX_DDNS and SET_OTHER_DDNS.
     */
    public static final class ServiceType {
        public static final int HUMAX = 0 ;
        public static final int DYNDNS = 1;
        public static final int NOIP = 2;
        public static final int DUCKDNS = 3;
    }

    public static final class FirmwareStatus{
        public static final int DEFAULT = 0;
        public static final int DOWNLOADING = 1 ;
        public static final int SERVER_DISCONNECTED = 2;
    }

    /**
     * The MINUTES_ values equal their minute counts, for example MINUTES_90 is 90. ALWAYS and
     * TWO_HOUR_LEFT do not follow that pattern, so compare them as exact codes rather than doing
     * arithmetic with them.
     */
    public static final class PausePeriod{
        public static final int DEFAULT = 0 ;
        public static final int MINUTES_30 = 30;
        public static final int MINUTES_60 = 60;
        public static final int MINUTES_90 = 90;
        public static final int MINUTES_120 = 120;
        public static final int ALWAYS = 255;
        public static final int TWO_HOUR_LEFT = 7195;
    }

    /**
     * The constant name WIRElESS is spelled with a lowercase l, so references must use that exact
     * spelling.
     */
    public static final class ConnectionStatus{
        public static final int LAN = 0 ;
        public static final int WIRElESS = 1 ;
        public static final int OFFLINE = 2;
    }

    /**
     * UNKNOWN is -1, outside the range 0 to 6 used by the real types, so it cannot collide with
     * one.
     */
    public static final class Type {
        public static final int MOBILE = 0;
        public static final int LAPTOP = 1;
        public static final int DESKTOP = 2;
        public static final int PRINTER = 3;
        public static final int CAMERA = 4;
        public static final int SPEAKER = 5;
        public static final int OTHERS = 6;
        public static final int UNKNOWN = -1 ;
    }

    /**
     * NON_PRIORITY is -1, apart from the two ranked values 0 and 1.
     */
    public static final class Priority {
        public static final int ULTRA_PRIORITY = 0;
        public static final int HIGH_PRIORITY = 1;
        public static final int NON_PRIORITY = -1 ;
    }

    /**
     * The values run 0 to 5 and then 7; 6 is not defined here.
     */
    public static class WiFiTipStatus{
        public static final int CONNECTED_CLOSE = 0 ;
        public static final int CONNECTED_WIFI = 1 ;
        public static final int CONNECTED_4G = 2 ;
        public static final int CONNECTED_NOT_QUANTUM = 3 ;
        public static final int CONNECTED_CHECK_INTERNET = 4 ;
        public static final int CONNECTED_INTERNET_UNPLUG = 5 ;
        public static final int CONNECTED_ADD_SLAVE = 7 ;
    }

    /**
     * Each name combines the wired-link state with whether an IP address is present, from 0 for
     * fully connected to 3 for neither.
     */
    public static class Internet {
        public static final int WIRE_HASIP_CONNECT = 0 ;
        public static final int WIRE_HASIP_DISCONNECT = 1 ;
        public static final int WIRE_NOIP_DISCONNECT = 2 ;
        public static final int NOWIRE_NOIP_DISCONNECT = 3 ;
    }


    /**
     * Selects which CGI endpoint a command goes to: login or configuration.
     */
    public static class CGI {
        public static final String LOGIN_CGI = "Login";
        public static final String CONFIGURE_CGI = "Configure";
    }

    /**
     * The values are the literal request strings, and some differ from their Java names, for
     * example GET_NON_QOS is "get_no_qos" and SET_DEVICE_PAUSE_TIME is "pause_device", so search
     * by value when tracing a request.
     */
    public static class Command {
        public static final String LOGIN = "login";
        public static final String LOGOUT = "logout";
        public static final String REBOOT = "reboot";
        public static final String FACTORY_RESET = "factory_reset";
        public static final String GET_TIME_ZONES = "get_timezone";
        public static final String CHANGE_PASSWORD = "change_password";

        public static final String GET_MASTER_SLAVE = "get_master_slave";
        public static final String ADD_SLAVE = "add_slave";
        public static final String SET_SLAVE = "set_slave";
        public static final String SWITCH_POWER = "switch_power";
        public static final String SWITCH_LED_MODE = "switch_led";
        public static final String SEARCH_SLAVE = "search_slave";
        public static final String DELETE_SLAVE = "delete_slave";

        public static final String CHECK_DDNS = "check_humax_ddns";
        public static final String SET_DDNS = "set_ddns";
        public static final String GET_ADVANCED = "get_advanced";

        public static final String GET_INTERNET = "get_internet";
        public static final String SET_CONNECTION = "set_connection";
        public static final String SET_LAN = "set_lan";
        public static final String SET_DHCP = "set_dhcp";
        public static final String SET_UPNP = "set_upnp";
        public static final String SET_IPV6 = "set_ipv6";
        public static final String SET_DMZ = "set_dmz";
        public static final String UPGRADE_FIRMWARE = "upgrade_firmware";

        public static final String GET_USB = "get_usb";
        public static final String GET_FOLDER_LIST = "get_folder_list";
        public static final String REMOVE_USB = "remove_usb";
        public static final String GET_MEDIA = "get_media_shared";
        public static final String SET_DLNA = "set_dlna";
        public static final String GET_FTP = "get_ftp";
        public static final String SET_FTP = "set_ftp";

        public static final String GET_WIFI = "get_wifi";
        public static final String SET_WIFI = "set_wifi";

        public static final String GET_QOS = "get_qos";
        public static final String GET_NON_QOS = "get_no_qos";
        public static final String SET_QOS = "set_qos";
        public static final String DELETE_QOS = "delete_qos";
        public static final String SWITCH_QOS = "switch_qos";

        public static final String GET_RESERVED_IP = "get_reserved";
        public static final String GET_NON_RESERVED_DEVICE_LIST = "get_no_reserved";
        public static final String SET_RESERVED_IP = "set_reserved";
        public static final String GET_FIRMWARE = "get_firmware";
        public static final String DOWNLOAD_FIRMWARE = "download_firmware";
        public static final String GET_SYSTEM_SETTING = "get_system_setting";
        public static final String SET_SYSTEM_TIME = "set_system_time";
        public static final String GET_PARENTAL = "get_parental";
        public static final String GET_NON_PARENTAL = "get_no_parental";
        public static final String SET_TIME_SCHEDULE = "set_schedule";
        public static final String GET_TIME_SCHEDULE = "get_schedule";
        public static final String SWITCH_MASTER_PARENTAL_CONTROL = "switch_parental";
        public static final String SWITCH_CLIENT_PARENTAL_CONTROL = "switch_parental_client";
        public static final String SET_DEVICE_TYPE = "set_device_type";
        public static final String GET_CONNECTED_DEVICE_LIST = "get_connected_list";
        public static final String SET_DEVICE_PAUSE_TIME = "pause_device";
        public static final String GET_BLOCKED_SERVICE_NAME = "get_blocked_name";
        public static final String GET_DEVICE_BLOCKED_SERVICE = "get_blocked_service";
        public static final String SET_DEVICE_BLOCKED_SERVICE = "set_blocked_service";
        public static final String GET_DEVICE_SETTINGS = "get_client_settings";
    }

    /**
     * Numeric codes 0 to 7 that tag which save or login action is in progress.
     */
    public static class SaveCommand {
        public static final int LOGIN_CHECK = 0 ;
        public static final int LOGIN_UNCHECK = 1 ;
        public static final int CREATE_ACCOUNT = 2;
        public static final int RE_GET_DDNS = 3;
        public static final int SET_HUMAX_DDNS = 4;
        public static final int SET_OTHER_DDNS = 5;
        public static final int SET_NICK_CHANGE = 6;
        public static final int SET_PWD_CHANGE = 7;
    }

    public static class Location {
        public static final int LIVING_ROOM = 0 ;
        public static final int DINING_ROOM = 1 ;
        public static final int BEDROOM = 2 ;
        public static final int ROOM1 = 3 ;
        public static final int ROOM2 = 4 ;
        public static final int KITCHEN = 5 ;
        public static final int BATH_ROOM = 6 ;
    }

    /**
     * UNDEFINED is -1, so it stays apart from the non-negative codes 0 to 4.
     */
    public static class Result {
        public static final int SUCCESS = 0 ;
        public static final int FORMAT_ERROR = 1 ;
        public static final int INVALID_TOKEN = 2 ;
        public static final int EXPIRED_TOKEN = 3 ;
        public static final int DUPLICATE_IP = 4 ;
        public static final int UNDEFINED = -1 ;

    }

    /**
     * Public and static but not final, so any code can reassign it; the value begins with a dot,
     * which marks it as a domain suffix rather than a full host name.
     */
    public static String HUMAXDDNS = ".ddns-host.example";
}
