/*
 * Holds the backend's relative endpoint paths. Nearly every path prepends the private app/v1/
 * prefix, so changing that one constant moves them all together. The delete-account web path and
 * the VIP list path are the only ones left outside it. The values are compile-time strings, so
 * callers get them inlined and can use them in annotation arguments.
 */
package com.thin.app.core.network

object HttpConstant {

    /**
     * Has a trailing slash and no leading one, so each path appends its segment directly: TX_TOKEN
     * becomes app/v1/tx/token. It is private, so callers see only the finished paths.
     */
    private const val API = "app/v1/"

    /** 静态 API：获取腾讯云 token */
    const val TX_TOKEN = API + "tx/token"

    /** 静态 API：上传文件到服务器 */
    const val UPLOAD_FILE = API + "ajax/upload"

    /**
     * Resolves to app/v1/config/android. The platform name is part of the path, as it is for the
     * update check.
     */
    const val URL_CONFIG = API + "config/android"

    /**
     * Resolves to app/v1/bind, directly under the prefix rather than under user/ like the phone,
     * WeChat and referrer bind paths.
     */
    const val URL_BIND = API + "bind"

    /** 静态 API：请求绑定手机号 */
    const val URL_BIND_PHONE = API + "user/bindMobile"

    /** 静态 API：请求绑定微信号 */
    const val URL_BIND_WECHAT = API + "user/bindWechat"

    /** 静态 API：提交邀请码 */
    const val URL_BIND_REFERRER = API + "user/bindReferrer"

    /** 静态 API：刷新用户信息 */
    const val URL_REFRESH_USER_INFO = API + "user/info"

    /** 静态 API：注销用户账号 */
    const val DELETE_USER = API + "user/logoffAccount"

    /** 静态 URL：注销用户账号 */
    const val DELETE_USER_WEB = "cancel"

    /** 静态 API：访客登录 */
    const val URL_GUEST_LOGIN = API + "login/guest"

    /** 静态 API：手机号验证码登录 */
    const val URL_MOBILE_LOGIN = API + "login/mobile"

    /** 静态 API：一键登录 */
    const val QUICK_LOGIN = API + "login/oneClick"

    /** 静态 API：发送短信验证码 */
    const val URL_SEND_SMS_CODE = API + "sms/send"

    /** 静态 API：微信 SDK 登录 */
    const val URL_GUEST_WECHAT = API + "login/wechat"

    /** 静态 API：获取阿里云 token */
    const val ALY_CONFIG = API + "aliyun/token"

    /** 静态 API：检查支付结果 */
    const val URL_CHECK_ORDER = API + "order/checkStatus"

    /** 静态 API：创建订单 */
    const val URL_CREATE_ORDER = API + "order/create"

    /** 静态 API：会员商品列表 */
    const val URL_VIP_LIST = "vip_list_new"

    /** 静态 API：校验更新 */
    const val URL_CHECK_APP_UPDATE = API + "update/android"

    /** 静态 API：提交反馈 */
    const val URL_FEEDBACK_SAVE = API + "feedback/save"

    /** 静态 API：管控模式 */
    const val URL_MINOR_MODE_ENABLE = API + "user/minorMode/enable"
    /**
     * Pairs with the enable path above; both sit under user/minorMode/.
     */
    const val URL_MINOR_MODE_DISABLE = API + "user/minorMode/disable"

    /** 静态 API：记录饮水 */
    const val URL_WATER_ADD = API + "water/add"

    /** 静态 API：删除饮水记录 */
    const val URL_WATER_DELETE = API + "water/delete"

    /** 静态 API：编辑饮水记录 */
    const val URL_WATER_EDIT = API + "water/edit"

    /** 静态 API：今日饮水明细 */
    const val URL_WATER_TODAY = API + "water/today"

    /** 静态 API：近期饮水列表 */
    const val URL_WATER_LIST = API + "water/list"

    /** 静态 API：体重记录-保存、查询、编辑、删除、单位切换 */
    const val URL_WEIGHT_SAVE = API + "weight/save"
    /**
     * Each weight path appends one action to app/v1/weight/, for example app/v1/weight/list.
     */
    const val URL_WEIGHT_LIST = API + "weight/list"
    const val URL_WEIGHT_EDIT = API + "weight/edit"
    const val URL_WEIGHT_DELETE = API + "weight/delete"
    const val URL_WEIGHT_SET_DISPLAY_UNIT = API + "weight/setDisplayUnit"

    /** 静态 API：统一记录中心-记录、总览、趋势、明细、删除 */
    const val URL_DIMENSION_SAVE = API + "dimension/save"
    /**
     * Dimension paths likewise share app/v1/dimension/, for example app/v1/dimension/overview.
     */
    const val URL_DIMENSION_OVERVIEW = API + "dimension/overview"
    const val URL_DIMENSION_TREND = API + "dimension/trend"
    const val URL_DIMENSION_RECORDS = API + "dimension/records"
    const val URL_DIMENSION_DELETE = API + "dimension/delete"

    /** 静态 API：退出登录、推送绑定/解绑、推送列表、清除角标、推送设置 */
    const val URL_LOGOUT = API + "user/logout"
    /**
     * Push paths share app/v1/push/. Bind and unbind are separate endpoints, not one toggled path.
     */
    const val URL_PUSH_UNBIND = API + "push/unbind"
    const val URL_PUSH_BIND = API + "push/bind"
    const val URL_PUSH_LIST = API + "push/list"
    const val URL_PUSH_BADGE_CLEAR = API + "push/badgeClear"
    const val URL_PUSH_SETTINGS = API + "push/settings"
    /**
     * The push comment above does not cover the calorie-share paths; they all share
     * app/v1/calorieShare/.
     */
    const val URL_CALORIE_SHARE_BIND = API + "calorieShare/bind"
    const val URL_CALORIE_SHARE_OVERVIEW = API + "calorieShare/overview"
    const val URL_CALORIE_SHARE_VIEW = API + "calorieShare/view"
    const val URL_CALORIE_SHARE_REMIND_RECORD = API + "calorieShare/remindRecord"
    const val URL_CALORIE_SHARE_SETTINGS = API + "calorieShare/settings"
    const val URL_CALORIE_SHARE_REMARK = API + "calorieShare/remark"
    const val URL_CALORIE_SHARE_WIDGET = API + "calorieShare/widget"
    const val URL_CALORIE_SHARE_DETAIL = API + "calorieShare/detail"
    const val URL_CALORIE_SHARE_HISTORY = API + "calorieShare/history"
    /**
     * This is the only calorie-share path two segments deep: app/v1/calorieShare/emoji/send.
     */
    const val URL_CALORIE_SHARE_EMOJI_SEND = API + "calorieShare/emoji/send"
    const val URL_CALORIE_SHARE_UNBIND = API + "calorieShare/unbind"

    /** 静态 API：修改用户资料、修改手机号 */
    const val URL_CHANGE_USER_INFO = API + "user/profile"

    /**
     * Resolves to app/v1/user/changeMobile, which is a different path from URL_BIND_PHONE's
     * user/bindMobile.
     */
    const val URL_CHANGE_PHONE = API + "user/changeMobile"

    /**
     * newRecipe and customRecipe are separate path families, and each has its own recommendFood
     * endpoint, so pick the constant by family.
     */
    const val URL_NEW_RECIPE_LIST = API + "newRecipe/list"
    const val URL_NEW_RECIPE_DETAIL = API + "newRecipe/detail"
    const val URL_NEW_RECIPE_RECOMMEND_FOOD = API + "newRecipe/recommendFood"
    /**
     * customRecipe paths share app/v1/customRecipe/, for example app/v1/customRecipe/swapMeal.
     */
    const val URL_CUSTOM_RECIPE_GENERATE = API + "customRecipe/generate"
    const val URL_CUSTOM_RECIPE_LIST = API + "customRecipe/list"
    const val URL_CUSTOM_RECIPE_DETAIL = API + "customRecipe/detail"
    const val URL_CUSTOM_RECIPE_DELETE = API + "customRecipe/delete"
    const val URL_CUSTOM_RECIPE_SWAP_MEAL = API + "customRecipe/swapMeal"
    const val URL_CUSTOM_RECIPE_REMOVE_FOOD = API + "customRecipe/removeFood"
    const val URL_CUSTOM_RECIPE_RESTORE_FOOD = API + "customRecipe/restoreFood"
    const val URL_CUSTOM_RECIPE_SWAP_FOOD = API + "customRecipe/swapFood"
    const val URL_CUSTOM_RECIPE_RECORD_FOOD = API + "customRecipe/recordFood"
    const val URL_CUSTOM_RECIPE_RECOMMEND_FOOD = API + "customRecipe/recommendFood"

    /** AI拍照识别、文字识别、保存记录、编辑、删除、统计 */
    const val URL_DIET_RECOGNIZE = API + "diet/recognize"
    /**
     * All diet paths share app/v1/diet/, including saveSlimPlan and setTarget, which the comment
     * above does not list.
     */
    const val URL_DIET_RECOGNIZE_TEXT = API + "diet/recognizeText"
    const val URL_DIET_SAVE = API + "diet/save"
    const val URL_DIET_MANUAL_SAVE = API + "diet/manualSave"
    const val URL_DIET_CORRECT_RECOGNITION = API + "diet/correctRecognition"
    const val URL_DIET_EDIT = API + "diet/edit"
    const val URL_DIET_DELETE = API + "diet/delete"
    const val URL_DIET_TODAY = API + "diet/today"
    const val URL_DIET_CHECK_IN = API + "diet/checkIn"
    const val URL_SAVE_SLIM_PLAN = API + "diet/saveSlimPlan"
    const val URL_DIET_SET_TARGET = API + "diet/setTarget"
    const val URL_DIET_STATS = API + "diet/stats"

    /**
     * Food library and food catalog use separate prefixes. Custom catalog entries sit one level
     * deeper, at foodCatalog/custom/.
     */
    const val URL_FOOD_LIBRARY_SAVE = API + "foodLibrary/save"
    const val URL_FOOD_LIBRARY_LIST = API + "foodLibrary/list"
    const val URL_FOOD_LIBRARY_DELETE = API + "foodLibrary/delete"
    const val URL_FOOD_CATALOG_CATEGORIES = API + "foodCatalog/categories"
    const val URL_FOOD_CATALOG_FOODS = API + "foodCatalog/foods"
    const val URL_FOOD_CATALOG_CUSTOM_CREATE = API + "foodCatalog/custom/create"
    const val URL_FOOD_CATALOG_CUSTOM_DELETE = API + "foodCatalog/custom/delete"
    /**
     * addToDiet lives under foodCatalog/, not diet/.
     */
    const val URL_FOOD_CATALOG_ADD_TO_DIET = API + "foodCatalog/addToDiet"

    /** 减脂食谱：生成、获取、替换餐次、记录每日餐食 */
    const val URL_RECIPE_PLAN_SET = API + "recipePlan/set"
    /**
     * Recipe plan paths share app/v1/recipePlan/. The names swapMeal and recordFood repeat those
     * under customRecipe/, so the prefix decides which endpoint is hit.
     */
    const val URL_RECIPE_PLAN_CURRENT = API + "recipePlan/current"
    const val URL_RECIPE_PLAN_SWAP_MEAL = API + "recipePlan/swapMeal"
    const val URL_RECIPE_PLAN_RECORD_FOOD = API + "recipePlan/recordFood"
}
