/*
 * Gathers the web service's endpoint paths as static strings. kApiHost ends with a slash and the
 * relative paths start without one, so kApiHost + kServiceLoginUser gives the host, a single "/",
 * then "user/login". A few entries are already full URLs on other hosts: kServiceGetDeviceInfo,
 * kServiceGetFoodInfo and kServicePromo. Joining any of these to kApiHost would yield an unusable
 * address. Path casing is mixed, such as "user/update" beside "User/UpdateEmail", so copy each
 * value exactly rather than normalising it. Many record types have a single-record path and a
 * separate BatchCreate path.
 */
package com.landato.wellnesscoach.constans;

public class ApiConstants {
    /**
     * Base address for the relative paths below. Its trailing slash is what separates it from each
     * path, so removing it would run host and path together.
     */
    public static String kApiHost = "https://api.sleep-service.example/";
    public static String kServiceAddUser = "user/add";
    public static String kServiceCreatTarget = "Target/Create";
    public static String kServiceReadTarget = "Target/Read";
    public static String kServiceUpdateUser = "user/update";
    public static String kServiceUpdateEmail = "User/UpdateEmail";
    public static String kServiceListProfilUser = "user/list-existing-subprofile";
    public static String kServiceConvertProfilUser = "user/convert-existing-subprofile";
    public static String kServiceCurrent = "user/current";
    public static String kServiceDeleteAccount = "User/Delete";
    public static String kServiceLoginUser = "user/login";
    public static String kServiceLogoutUser = "user/logout";
    public static String kServiceResetPwdUser = "user/reset-password";
    public static String kServiceFamilyCreate = "familyAccount/create";
    public static String kServiceFamilyRead = "familyAccount/read";
    public static String kServiceFamilyUpdate = "familyAccount/update";
    public static String kServiceFamilyDelete = "familyAccount/delete";
    public static String kServiceAddDevice = "Devices/Create";
    public static String kServiceReadDevice = "Devices/Read";
    public static String kServiceDeleteDevice = "Devices/Delete";

    public static String kServiceAddWifiScale = "Wifi/setting";
    public static String kServiceDeleteWifi = "Devices/DeleteWifiScale";
    public static String kServiceCreateWeight = "weight/create";
    public static String kServiceReadWeight = "weight/read";
    public static String kServiceDeleteWeight = "weight/delete";
    
    /**
     * Batch counterpart of kServiceCreateWeight. The two differ in casing as well as in name,
     * "Weight/BatchCreate" against "weight/create".
     */
    public static String kServiceCreateWeights = "Weight/BatchCreate";
    
    public static String kServiceUpdateWeight = "Weight/Update";
    
    public static String kServiceUserSetAccessToken = "User/SetAccessToken";
    
    /**
     * A full URL rather than a path, so it is used on its own and not joined to kApiHost.
     */
    public static String kServiceGetDeviceInfo = "https://open.calrovia.com/openapi_service/device/api/getDeviceinfo";

    /**
     * The Open Food Facts product API, also a full URL on another host: the scanned code and
     * ".json" follow it.
     */
    public static String kServiceGetFoodInfo = "https://world.openfoodfacts.org/api/v0/product/";

    public static String kServiceUserGetBluetoothUserByMac = "User/GetBluetoothUserByMac";
    
    public static String kServiceUserGetInitialWeight = "User/GetInitialWeight";
    
    public static String kServiceUserSetInitialWeight = "User/SetInitialWeight";
    
    public static String kServiceUserDownloadMemberData = "User/DownloadMemberData";

    
     //a5sleep
    public static String kServiceA5SleepRead = "A5Sleep/Read";
    /**
     * The A5Sleep read, delete and batch create paths use their own prefix and are separate from
     * the sleep/... paths further down.
     */
    public static String kServiceA5SleepDelete = "A5Sleep/Delete";
    public static String kServiceA5SleepBatchCreate = "A5Sleep/BatchCreate";
    
    
    public static String kServiceMealsSave = "Meals/Save";
    public static String kServiceMealsRead  = "Meals/Read";
    
    //Work
    public static String kServiceWorkOutCreate = "WorkOut/BatchCreate";
    public static String kServiceWorkOutRead = "WorkOut/Read";
    public static String kServiceWorkOutDelete = "WorkOut/Delete";
    
    //Thermometer
    public static String kServiceThermometerCreate = "thermometer/create";
    public static String kServiceThermometerUpdate = "thermometer/update";
    public static String kServiceThermometerRead = "thermometer/read";
    public static String kServiceThermometerDelete = "thermometer/delete";

    /**
     * Like kServiceGetDeviceInfo, a complete URL on another host, so it is not joined to kApiHost.
     */
    public static String kServicePromo = "http://www.vendor-site.example/mobileapp/getpromo.php";
    /**
     * The tensiometer, pedometer and sleep groups each pair a capitalised BatchCreate path with
     * lowercase single create, read and delete paths.
     */
    public static String kServiceCreateTensiometers = "Tensiometer/BatchCreate";
    public static String kServiceCreateTensiometer = "tensiometer/create";
    public static String kServiceReadTensiometer = "tensiometer/read";
    public static String kServiceDeleteTensiometer = "tensiometer/delete";
    public static String kServiceCreatePedometer = "pedometer/create";
    public static String kServiceCreatePedometers = "Pedometer/BatchCreate";
    public static String kServiceDeletePedometer = "pedometer/delete";
    public static String kServiceReadPedometer = "pedometer/read";
    /**
     * The cooking paths have a sub-segment for recipe or product, as in "cooking/recipe/create",
     * and the batch forms capitalise every segment.
     */
    public static String kServiceCreateRecipes = "Cooking/Recipe/BatchCreate";
    public static String kServiceCreateProducts = "Cooking/Product/BatchCreate";
    public static String kServiceCreateRecipe = "cooking/recipe/create";
    public static String kServiceCreateProduct = "cooking/product/create";
    public static String kServiceReadProduct = "cooking/product/read";
    public static String kServiceReadRecipe = "cooking/recipe/read";
    public static String kServiceDeleteProduct = "cooking/product/delete";
    public static String kServiceDeleteRecipe = "cooking/recipe/delete";
    public static String kServiceCreateTrophy = "trophy/create";
    public static String kServiceDeleteTrophy = "trophy/delete";
    public static String kServiceReadTrophy = "trophy/read";
    public static String kServiceReadSleep = "sleep/read";
    public static String kServiceDeleteSleep = "sleep/delete";
    public static String kServiceCreateSleeps = "Sleep/BatchCreate";
    public static String kServiceCreateSleep = "sleep/create";


}
