/*
 * Holds process-wide static values shared by screens and the request task. These include the
 * endpoint paths that JsonTaskFirewall appends to its base URL, the network mode and host it
 * builds that URL from, one-shot flags that lengthen its timeouts, and cached model lists and UI
 * state. Nearly every field is a mutable static with no synchronization, so any class can change
 * it and readers see the last value stored. Each path starts with a slash because the base URL
 * ends in the port number.
 */
package com.ralsator.thingzfirewall.util;

import android.content.Context;
import android.content.Intent;

import com.ralsator.thingzfirewall.model.AllSensorsModel;
import com.ralsator.thingzfirewall.model.AllValvesModel;
import com.ralsator.thingzfirewall.model.AllZonesModel;
import com.ralsator.thingzfirewall.model.DashboardModel;
import com.ralsator.thingzfirewall.model.ZoneModel;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static String SP_APPLICATION = "shared_preferences";

    public static final int updateNotificationId = 873183;

    /**
     * Scheme text that JsonTaskFirewall puts before "://" when its constructor builds the base
     * URL. It is empty until assigned, and a task built before then gets a URL that starts with
     * "://".
     */
    public static String NetworkMode = "";

    /**
     * Key that JsonTaskFirewall passes to NetworkModeSingleton.getNetworkMode to look up the
     * stored mode.
     */
    public static String NetworkModeKey = "NetworkMode";

    /**
     * The stored mode is compared with this value and NetworkModeHttps by exact string equality;
     * any other value makes JsonTaskFirewall send nothing and return an empty string.
     */
    public static String NetworkModeHttp = "http";

    public static String NetworkModeHttps = "https";

    // Android application Version
    public static String appVersion = "(Version: 0.0.0 )";


    // server IP
    public static String MY_IP = "";

    /**
     * Log tag used by JsonTaskFirewall for its URL, timing and error logs.
     */
    public static String TAG = "ThingzFirewall";

    public static String MqttResponse = "";

    /**
     * JsonTaskFirewall builds its addresses from scheme, host, port and the path passed to
     * execute, and does not add this prefix itself.
     */
    public static String BASE_URL = "/index.php/api";

////////////////////////////////////////////////////////////////////////////////////////////////////

    public static String URL_ADD_NEW_USER = "/signup";

    public static String URL_LOGIN = "/login";

    public static String URL_FORGET_PASSWORD = "/forget_password";

    public static String URL_RESET_CODE = "/reset_code";

    public static String URL_RESET_PASSWORD = "/reset_password";

    public static String URL_CHECK_UPDATES = "/checkupdates";

    public static String URL_INTERNET_INFO = "/internetinfo";

    //Fields
    public static String URL_GET_FIELDS = "/getUserFields";

    public static String URL_GET_ZONE_DETAILS = "/getZoneDetails";

    public static String URL_ADD_NEW_FIELD = "/addNewField";

    public static String URL_GET_ALL_ZONES = "/getAllZones";

    public static String URL_ADD_NEW_ZONE = "/addNewZone";

    public static String URL_GET_ALL_SENSORS = "/getAllSensors";

    public static String URL_GET_SENSOR_GRAPH_DATA = "/getSensorGraphdata";

    public static String URL_EDIT_ZONE = "/editZone";

    public static String URL_DELETE_ZONE = "/deleteZone";

    public static String URL_ADD_NEW_DEVICE = "/addnewDevice";

    public static String URL_GET_ALL_VALVES = "/getAllValves";

    public static String URL_CHANGE_VALVE_STATE = "/changeValveState";

    public static String URL_EDIT_DEVICE = "/editDevice";

    public static String URL_DELETE_DEVICE = "/deleteDevice";

    public static String URL_MoreStats = "/morestats";

    public static String URL_HUMIDITY_GRAPH_DATA = "/getHumidityGraphData";

    public static String URL_TEMPERATURE_GRAPH_DATA = "/getTemperatureGraphData";

    public static String URL_MOISTURE_GRAPH_DATA = "/getMoistureGraphData";


//////////////////////////////////////////////////////////////////////////////////////////////////////


    public static String URL_DHCP_MODE = "/dhcpmode";

    public static String URL_AI_THREATS = "/aialarms";

    public static String URL_DEVICES = "/devices";

    public static String URL_INTERNET_MANAGEMENT = "/internetmanagement";

    public static String URL_HISTORY = "/history";

    public static String URL_LOGS = "/logs";

    public static String URL_Status = "/status";

    public static String URL_Stats = "/stats";

    public static String URL_External_PORTS = "/externalports";

    public static String URL_INTERNAL_PORTS = "/internalports";

    /**
     * The field name differs from the path: this field holds "/getupdate", while URL_GET_UPDATES
     * holds "/getupdates".
     */
    public static String URL_QR_Scan = "/getupdate";

    public static String URL_DOWNLOAD = "/download";

    public static String URL_UPLOAD = "/upload";

    public static String URL_RESET = "/reset";

    public static String URL_SERVICES = "/services";

    public static String URL_SOCIAL_MEDIA = "/socialmedia";

    public static String URL_VPN = "/vpn";

    public static String URL_VPN_ON = "/vpnon";

    public static String URL_VPN_OFF = "/vpnoff";

    public static String URL_GAMING = "/gaming";

    public static String URL_ADULT = "/adult";

    public static String URL_GAMBLING = "/gambling";

    public static String URL_AD_BLOCK = "/adblock";

    public static String URL_SAFE_SEARCH = "/safesearch";

    public static String URL_ALARAM = "/alarms";

    public static String URL_WIFI_CONFIGURATION = "/wificonfiguration";

    public static String URL_BAND_WIDTH = "/bandwidth";

    public static String URL_ANTIVIRUS = "/antivirus";

    public static String URL_CLEAR_AI_ATTACKS = "/clearaidetection";

    public static String URL_AI_Detection = "/aidetection";

    public static String URL_GET_AI_ATTACKS = "/getaidetection";

    public static String URL_Private_Device = "/privatedevice";

    public static String URL_DELETE_PROFILING = "/deleteprofiling";

    public static String URL_GET_PROFILING = "/getprofiling";

    public static String URL_SET_PROFILING = "/setprofiling";

    public static String URL_SET_BLACK_LIST = "/setblacklist";

    public static String URL_SET_WHITE_LIST = "/setwhitelist";

    public static String URL_OPEN_PORT = "/openports";

    public static String URL_GET_RULE = "/getrules";

    public static String URL_ADD_RULE = "/addrule";

    public static String URL_DELETE_RULE = "/deleterule";

    public static String URL_GET_TOKEN = "/gettoken";

    public static String URL_CHANGE_MODE = "/changemode";

    public static String URL_UPDATE_DEVICES = "/updatedevice";

    public static String URL_GET_UPDATES = "/getupdates";

    public static String URL_UPDATE_AI_DETECTION = "/updateaidetection";

    public static String URL_DEVICE_CONTROL = "/controls";

    public static String URL_CHILD_BEHAVIOUR = "/devicebehaviour";

    public static String URL_RESET_BEHAVIOUR = "/devicebehaviourreset";

    public static String URL_CLEAR_LIST = "/clearlist";

    /**
     * URL_STATS and URL_System_Stats hold the same path, so either one reaches the same endpoint.
     */
    public static String URL_STATS = "/systemstats";

    public static String URL_System_Stats = "/systemstats";

    /**
     * Outcome text that JsonTaskFirewall writes after its attempts: "Success" or a short error
     * label, and possibly an exception message, which can be null. Only the most recently written
     * outcome is kept.
     */
    public static String EXCEPTION = "";

    // Server Ip
    public static String serverIp = "";

    // current user IP
    public static String myIp = "";

    /**
     * Holds whatever Context was last assigned, and stays null until then.
     */
    public static Context context;

    public static String ReceivedIPAddress;

    public static Intent applicationModeIntent;

    public static String ackMessage = "";

    /**
     * State kept as a string, starting as "0".
     */
    public static String state = "0";

    public static int position = 999, activeDevicesCount;

    /**
     * isUpdate, isDHCP and isClearList ask JsonTaskFirewall for longer timeouts on its next
     * request. It reads them and clears them in the same step, so setting one affects only one
     * request. The HTTP path neither reads nor clears isClearList.
     */
    public static boolean isClickable = true, isUpdate, isDHCP, isClearList;

    public static boolean BroadcastReceiver;

    /**
     * Starts as an empty list rather than null, so callers can add rows without a null check.
     */
    public static ArrayList<ArrayList<String>> devicesList = new ArrayList<>();

    public static String activity = "";

    public static boolean isFirstTimeScroll = true;

    public static boolean isLoaded = false;

    public static String applicationMode = "";

    public static final String URL_STATIC_GRAPH = "/staticgraph";

    public static final int resetNotificationId = 73738;

    public static String URL_PHYSICAL_TOPOLOGY = "/physicaltopology";

    public static String URL_PROFILED_DEVICES = "/profileddevices";

    public static String URL_PROFILING_ALLOW = "/profilingallownotification";

    public static String URL_PROFILING_BLOCK = "/profilingblocknotification";

    public static String URL_SECURITYPOLICIES_ALLOW = "/securitypoliciesallownotification";

    public static String URL_AIDETECTION_ALLOW = "/aidetectionallownotification";

    /**
     * These cached model lists stay null until assigned, so readers must check for null before
     * iterating.
     */
    public static List<DashboardModel> dashboardData;

    public static List<ZoneModel> ZoneData;

    public static List<AllZonesModel> zonesData;

    public static List<AllSensorsModel> sensorData;

    public static List<AllValvesModel> valvesData;
}
