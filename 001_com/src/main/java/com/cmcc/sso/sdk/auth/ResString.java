/*
 * Holds the result messages shown to SDK callers as public static strings and settles their
 * language once, when the class is first loaded. When LocaleUtils reports a Chinese environment,
 * the static initialiser copies each marked field's _zh twin over it by reflection.
 * getResultString then maps a result code to one of these fields. Since the swap runs during class
 * initialisation, every field read and every getResultString call already sees the chosen
 * language, and a later locale change has no effect on it.
 */
package com.cmcc.sso.sdk.auth;

import com.cmcc.sso.sdk.util.LocaleUtils;
import com.cmcc.sso.sdk.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ResString {
	/**
	 * The transient modifier is the marker the static block uses to pick fields that have a
	 * localised twin. Of the fields here, only this one is transient and lacks the _zh suffix, so
	 * it is the only value that gets swapped.
	 */
	public transient static String str_operation_cancel = "Operation canceled";
	/**
	 * The twin must be public and named exactly as the English field plus _zh, because the lookup
	 * uses getField. It is transient too, but the suffix test skips it, so it keeps its Chinese
	 * text in every locale.
	 */
	public transient static String str_operation_cancel_zh = "用户取消操作";

	/* result strings of the service core (no "_zh" twin: they stay as they are) */
	public static String str_app_password_isnull = "App password is empty";
	/**
	 * Not transient, so the static block leaves this and the fields after it as they are in every
	 * locale; not final either, so code with access can reassign them while running.
	 */
	public static String str_autologin_failed = "Autologin failed";
	public static String str_check_appsign_failed = "Check app sign failed";
	public static String str_data_sms_failed = "Data SMS failed";
	public static String str_gettoken_running = "Get token running";
	public static String str_input_param_error = "Input param error";
	public static String str_network_disable = "Network disable";
	public static String str_network_error = "Network error";
	public static String str_network_no_support = "Network no support";
	public static String str_not_master_phone = "Not master phone";
	public static String str_response_ctcc_net_error = "CTCC net error";
	public static String str_response_cucc_net_error = "CUCC net error";
	public static String str_response_not_compat = "Not compat";
	public static String str_result_auth_code_verification_fail = "Auth code verification fail";
	public static String str_result_authtype_error = "Auth type error";
	public static String str_result_check_random_error = "Check random error";
	public static String str_result_check_random_noexist = "Check random does does not exist";
	public static String str_result_check_random_timeout = "Check random timeout";
	public static String str_result_code_format_error = "Code format error";
	public static String str_result_customer_password_validate_fail = "Customer password validate fail";
	public static String str_result_double_sim = "Double sim";
	public static String str_result_email_error = "Email error";
	public static String str_result_enc_algorithm_idendtify_error = "Enc algorithm identify error";
	public static String str_result_header_msg_error = "Header msg error";
	public static String str_result_is_implicit_ua = "Is implicit UA";
	public static String str_result_msisdn_error = "MSISDN error";
	public static String str_result_nicname_error = "Nickname error";
	public static String str_result_no_setting_security_question = "No setting security question";
	public static String str_result_not_is_ua = "Not is UA";
	public static String str_result_online_userinfo_no_exist = "Online userinfo does does not exist";
	public static String str_result_operattion_error = "Operattion error";
	public static String str_result_other_format_error = "Other format error";
	public static String str_result_over_three_security_question = "Over three security question";
	public static String str_result_passid_error = "Passid error";
	public static String str_result_passowrd_validate_fail = "Password validate fail";
	public static String str_result_password_illegal = "Password illegal";
	public static String str_result_quick_auth_result_error = "Quick auth result error";
	public static String str_result_reset_type_error = "Reset type error";
	public static String str_result_security_question_no_exist = "Security question does does not exist";
	public static String str_result_security_question_validate_fail = "Security question validate fail";
	public static String str_result_send_email_fail = "Send email fail";
	public static String str_result_send_sms_fail = "Send SMS fail";
	public static String str_result_sim_auth_unnormal_phonestatus = "Sim auth unnormal phonestatus";
	public static String str_result_sim_authtype_error = "Sim auth type error";
	public static String str_result_sim_no_ability = "Sim no ability";
	public static String str_result_sim_sms_length_error = "Sim SMS length error";
	public static String str_result_sms_extend_limit_error = "SMS extend limit error";
	public static String str_result_string_appid_no_exist = "App id does does not exist";
	public static String str_result_string_at_mobile_number_error = "Auth mobile number error";
	public static String str_result_string_at_mobile_number_not_register = "Auth mobile number not register";
	public static String str_result_string_at_msg_send_fail = "Auth msg send fail";
	public static String str_result_string_at_other_error = "Auth other error";
	public static String str_result_string_at_request_timeout = "Auth request timeout";
	public static String str_result_string_at_sourceid_error = "Auth source id error";
	public static String str_result_string_at_user_affirm = "Auth user affirm";
	public static String str_result_string_at_user_cancel = "Auth user cancel";
	public static String str_result_string_at_user_no_affirm = "Auth user no affirm";
	public static String str_result_string_at_user_no_online = "Auth user no online";
	public static String str_result_string_authorization_null = "Authorization null";
	public static String str_result_string_authway_invalid = "Auth way invalid";
	public static String str_result_string_btid_no_exist = "BTID does does not exist";
	public static String str_result_string_btid_not_exist = "BTID does not exist";
	public static String str_result_string_cache_rand_no_exist = "Cache rand does does not exist";
	public static String str_result_string_cache_userno_exist = "Cache user does does not exist";
	public static String str_result_string_changepwd_error = "Change password error";
	public static String str_result_string_clientauth_not_exist = "Client auth does not exist";
	public static String str_result_string_crt_check_timeout = "Certificate check timeout";
	public static String str_result_string_datamsg_isnull = "Data message is empty";
	public static String str_result_string_default_register_user = "Default register user";
	public static String str_result_string_dm_error = "DM error";
	public static String str_result_string_email_ilegal = "Email illegal";
	public static String str_result_string_encryption = "Encryption";
	public static String str_result_string_error_password = "Error password";
	public static String str_result_string_error_username = "Error username";
	public static String str_result_string_exist = "Exist";
	public static String str_result_string_interface_error = "Interface error";
	public static String str_result_string_ks_expire_error = "KS expire error";
	public static String str_result_string_ks_no_exist = "KS does does not exist";
	public static String str_result_string_ksnaf_calidate_fail = "KS_NAF validate fail";
	public static String str_result_string_mac_error = "Mac error";
	public static String str_result_string_mac_invalid = "Mac invalid";
	public static String str_result_string_mobilenumber_noexist_code = "Mobile number does does not exist code";
	public static String str_result_string_msgtype = "Message type";
	public static String str_result_string_msisdn_format = "MSISDN format";
	public static String str_result_string_msisdn_isnull = "MSISDN is empty";
	public static String str_result_string_nickname_ilegal = "Nickname illegal";
	public static String str_result_string_no_support_auth = "No support auth";
	public static String str_result_string_old_password = "Old password";
	public static String str_result_string_oldpwd_cannotbe_newpwd = "Old password cannotbe new password";
	public static String str_result_string_other_error = "Other error";
	public static String str_result_string_passid_not_exist = "Passid does not exist";
	public static String str_result_string_password_too_simple = "Password too simple";
	public static String str_result_string_query_null = "Query null";
	public static String str_result_string_qurey_invalid = "Query invalid";
	public static String str_result_string_rand_error = "Rand error";
	public static String str_result_string_random_exist = "Random exist";
	public static String str_result_string_redisinfo_noexist_code = "Cache info does does not exist code";
	public static String str_result_string_register_user = "Register user";
	public static String str_result_string_req_error = "Req error";
	public static String str_result_string_sbdec_error = "SB decode error";
	public static String str_result_string_sec_changepass_user_in_blacklist_code = "Security changepass user in blacklist code";
	public static String str_result_string_sec_code_already_seted = "Security code already set";
	public static String str_result_string_sec_code_decode_error = "Security code decode error";
	public static String str_result_string_sec_code_unseted = "Security code not set";
	public static String str_result_string_sec_code_user_blacklist = "Security code user blacklist";
	public static String str_result_string_sec_code_varify_error = "Security code verify error";
	public static String str_result_string_sec_error = "Security error";
	public static String str_result_string_sec_login_user_in_blacklist_code = "Security login user in blacklist code";
	public static String str_result_string_sec_register_user_in_blacklist_code = "Security register user in blacklist code";
	public static String str_result_string_sec_resetpass_user_in_blacklist_code = "Security resetpass user in blacklist code";
	public static String str_result_string_sendmsg_error = "Sendmsg error";
	public static String str_result_string_service_error = "Service error";
	public static String str_result_string_sign_auth_fail = "Sign auth fail";
	public static String str_result_string_sign_validate_fail = "Sign validate fail";
	public static String str_result_string_signature_null = "Signature null";
	public static String str_result_string_sip_btid_not_exist = "SIP BTID does not exist";
	public static String str_result_string_sip_getpass_user_not_exist = "SIP get password user does not exist";
	public static String str_result_string_sip_getpass_username_notnull = "SIP get password username must not be empty";
	public static String str_result_string_sip_ks_not_exist = "SIP KS does not exist";
	public static String str_result_string_sip_off_user_not_exist = "SIP off user does not exist";
	public static String str_result_string_sip_off_username_notnull = "SIP off username must not be empty";
	public static String str_result_string_sip_openaccount_username = "SIP open account username";
	public static String str_result_string_sip_opertype_null = "SIP operation type null";
	public static String str_result_string_sip_sourceid_not_exist = "SIP source id does not exist";
	public static String str_result_string_sip_success_code = "SIP success code";
	public static String str_result_string_sip_sys_error = "SIP sys error";
	public static String str_result_string_sip_token_check_failed = "SIP token check failed";
	public static String str_result_string_sip_user_exist = "SIP user exist";
	public static String str_result_string_sip_username = "SIP username";
	public static String str_result_string_sms_password_error = "SMS password error";
	public static String str_result_string_sms_password_expire_error = "SMS password expire error";
	public static String str_result_string_sourceid_ilegal_code = "Source id illegal code";
	public static String str_result_string_sourceid_upper_limit = "Source id upper limit";
	public static String str_result_string_synpasswd_error = "Sync password error";
	public static String str_result_string_sys_parameter_validate_failed = "Sys parameter validate failed";
	public static String str_result_string_sys_reqest_null = "Sys request null";
	public static String str_result_string_sys_runtime_exception = "Sys runtime exception";
	public static String str_result_string_token_validate_error = "Token validate error";
	public static String str_result_string_tv_sqn_error = "TV sqn error";
	public static String str_result_string_user_exist_error = "User exist error";
	public static String str_result_string_user_no_exist = "User does does not exist";
	public static String str_result_string_userpwd_error = "User password error";
	public static String str_result_string_validatauser_error = "Validatauser error";
	public static String str_result_string_wapip_error = "WAP IP error";
	public static String str_result_token_format_error = "Token format error";
	public static String str_result_token_invalidate_no_exist = "Token invalidate does does not exist";
	public static String str_result_transaction_id_error = "Transaction id error";
	public static String str_result_url_error = "URL error";
	public static String str_result_user_already_exist = "User already exist";
	public static String str_result_verification_type_error = "Verification type error";
	public static String str_selected_user_no_exist = "Selected user does does not exist";
	public static String str_sipapp_no_support = "SIP app no support";
	public static String str_unknow_error = "Unknown error";
	/**
	 * Last message of the list. A new message added as a plain public static field stays English
	 * only; making it transient and adding a public _zh twin opts it into the swap.
	 */
	public static String str_user_cancellogin = "User cancel login";
	
	//in a Chinese environment, replaces each public static transient field with its "_zh" counterpart via reflection.
	static {  
        // Evaluated once, during class initialisation; the language chosen here holds for as long
        // as the class stays loaded.
        if (LocaleUtils.isZhEnvironment()) {  
            LogUtil.debug("++++++++++ SDK Zh Environment...");  
            // getDeclaredFields returns this class's own fields in no guaranteed order; order does
            // not matter because each field is handled on its own.
            Field[] fields = ResString.class.getDeclaredFields();    
            for (int i = 0; i < fields.length; i++) {    
                // Lets reflective get and set work on any field reached, although only public
                // fields pass the test below.
                fields[i].setAccessible(true);    
                int modifier = fields[i].getModifiers();  
                // Example: str_operation_cancel passes all four tests, str_operation_cancel_zh
                // fails the suffix test, and str_network_error fails the transient test.
                if (!(fields[i].getName()).endsWith("_zh") && 
                		Modifier.isStatic(modifier) && 
                		Modifier.isPublic(modifier) &&
                		Modifier.isTransient(modifier)) {
                    try {  
                        // getField finds only public fields, and get(null) and set(null, ...) work
                        // because these fields are static; for str_operation_cancel this stores
                        // its _zh text in place of the English one.
                        fields[i].set(null, ResString.class.getField(fields[i].getName() + "_zh").get(null));    
                    } catch (Exception e) {  
                        // Reached when a marked field has no public _zh twin or the copy fails;
                        // the field keeps its English text and the loop goes on with the next
                        // field.
                        LogUtil.error("[!!!IMPORTANT!!!] Language environment transform exception accured...");
						LogUtil.error("FIELD NAME: " + fields[i].getName());
                    }    
                }    
            }    
        } else {  
            // Outside a Chinese environment every field keeps the English text it was declared
            // with.
            LogUtil.debug("++++++++++Non Zh Environment...");  
        }  
    }  
	
	/**
	 * Maps only 102301 to the cancel message, already localised by the static block; every other
	 * code, including 0 and negatives, returns null, which callers must handle.
	 */
	public static String getResultString(int resultCode) {
		switch (resultCode) {
		case 102301:
			return str_operation_cancel;
		default:
			// Other codes fall through to the shared null return below.
			break;
		}
		return null;
	}
}
