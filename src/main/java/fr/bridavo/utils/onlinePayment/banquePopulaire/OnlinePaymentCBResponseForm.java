package fr.bridavo.utils.onlinePayment.banquePopulaire;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.struts.action.ActionForm;

/**
 * Action Form traitant les données renvoyées par la banque suite au paiement<br/>
 * Les paramètres portent le même nom que les champs renvoyés par la banque
 */
public class OnlinePaymentCBResponseForm extends ActionForm {
	/**
	 * All fields are kept as the raw Strings posted back; no setter converts, trims or validates,
	 * unlike the order id setters of OnlinePaymentCBForm.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Le paiement a été accepté
	 */
	public static String RESULT_APPROVED = "00";	
	
	/**
	 * Le paiement est refusé par la banque => contacter la banque
	 */
	public static String RESULT_CONTACT_BANK = "02";
	
	/**
	 * Le paiement a été refusé
	 */
	public static String RESULT_REFUSED = "05";
	
	/**
	 * Paiement abandonné par le client ou temps limite dépassée
	 */
	public static String RESULT_CANCELED = "17";
	
	/**
	 * Erreur de format de la requête
	 */
	public static String RESULT_REQUEST_FORMAT_ERROR = "30";
	
	/**
	 * Erreur technique ou problème facturier
	 */
	public static String RESULT_UNKNOW_ERROR = "96";
	
	
	/**
	 * Résultat correct
	 */
	public static String EXTRA_RESULT_OK = "00";
	
	/**
	 * Dépassement de capacité de la carte
	 */
	public static String EXTRA_RESULT_CARD_OVERFLOW = "02";
	
	/**
	 * Carte bleu en liste grise
	 */
	public static String EXTRA_RESULT_CARD_GREY_LIST = "03";
	
	/**
	 * Pays d'émission de la carte bleu en liste grise
	 */
	public static String EXTRA_RESULT_CARD_COUNTRY_GREY_LIST = "04";
	
	/**
	 * Adresse IP de l'acheteur en liste grise
	 */
	public static String EXTRA_RESULT_IP_GREY_LIST = "05";
	
	/**
	 * Code BIN de la carte bleu en liste grise 
	 */
	public static String EXTRA_RESULT_CARD_BIN_GREY_LIST = "07";
	
	/**
	 * Erreur inconnue
	 */
	public static String EXTRA_RESULT_UNKOWN_ERROR = "99";
	
	/**
	 * Neither accessor exists, so certificat can only be set by code in this package, and nothing
	 * in this class reads it.
	 */
	String certificat;
	/**
	 * Stored exactly as received; this class never compares it with the other fields or with
	 * certificat.
	 */
	String signature;
	String vads_action_mode;
	/**
	 * A String here, not the Float of OnlinePaymentCBForm, and no decimal point is put back; if it
	 * comes back as it was sent, 12.5 appears as "1250", so compare it with the text
	 * getVads_amount produced, not with the float.
	 */
	String vads_amount;
	/**
	 * Kept apart from vads_amount; this class does not relate the two.
	 */
	String vads_effective_amount;
	String vads_auth_result;
	String vads_auth_mode;
	String vads_auth_number;
	String vads_capture_delay;
	String vads_card_brand;
	String vads_card_number;
	String vads_ctx_mode;
	String vads_currency;
	/**
	 * Compare against the EXTRA_RESULT_* constants only: "00", "02" and "05" also exist in
	 * RESULT_* with other meanings, e.g. "02" is card overflow here but contact-bank there.
	 */
	String vads_extra_result;
	String vads_payment_config;
	String vads_site_id;
	String vads_trans_date;
	String vads_trans_id;
	String vads_validation_mode;
	String vads_warranty_result;
	String vads_payment_certificate;
	/**
	 * Compare against the RESULT_* constants only, since the same codes mean something else in
	 * EXTRA_RESULT_*; among them only RESULT_APPROVED ("00") marks an accepted payment.
	 */
	String vads_result;
	String vads_version;
	String vads_order_id;
	String vads_order_info;
	String vads_order_info2;
	String vads_order_info3;
	String vads_cust_address;
	String vads_cust_country;
	String vads_cust_email;
	String vads_cust_id;
	String vads_cust_name;
	String vads_cust_phone;
	String vads_cust_title;
	String vads_cust_city;
	String vads_cust_zip;
	String vads_language;
	String vads_theme_config;
	String vads_contract_used;
	
	/**
	 * These fields are filled only when the matching parameters are posted; otherwise they stay
	 * null.
	 */
	String vads_expiry_month;
	String vads_expiry_year;
	String vads_threeds_enrolled;
	String vads_threeds_cavv;
	String vads_threeds_eci;
	String vads_threeds_xid;
	String vads_threeds_cavvAlgorithm;
	String vads_threeds_status;
	String vads_threeds_sign_valid;
	
	String vads_hash;


	/**
	 * @return the vads_hash
	 */
	public String getVads_hash() {
		// Only stored; nothing in this class reads vads_hash.
		return vads_hash;
	}

	/**
	 * @param vads_hash the vads_hash to set
	 */
	public void setVads_hash(String vads_hash) {
		this.vads_hash = vads_hash;
	}

	/**
	 * @return the vads_action_mode
	 */
	public String getVads_action_mode() {
		return vads_action_mode;
	}

	/**
	 * @param vads_action_mode the vads_action_mode to set
	 */
	public void setVads_action_mode(String vads_action_mode) {
		this.vads_action_mode = vads_action_mode;
	}

	/**
	 * @return the vads_amount
	 */
	public String getVads_amount() {
		return vads_amount;
	}

	/**
	 * @param vads_amount the vads_amount to set
	 */
	public void setVads_amount(String vads_amount) {
		this.vads_amount = vads_amount;
	}

	/**
	 * @return the vads_auth_result
	 */
	public String getVads_auth_result() {
		return vads_auth_result;
	}

	/**
	 * @param vads_auth_result the vads_auth_result to set
	 */
	public void setVads_auth_result(String vads_auth_result) {
		this.vads_auth_result = vads_auth_result;
	}

	/**
	 * @return the vads_auth_mode
	 */
	public String getVads_auth_mode() {
		return vads_auth_mode;
	}

	/**
	 * @param vads_auth_mode the vads_auth_mode to set
	 */
	public void setVads_auth_mode(String vads_auth_mode) {
		this.vads_auth_mode = vads_auth_mode;
	}

	/**
	 * @return the vads_auth_number
	 */
	public String getVads_auth_number() {
		return vads_auth_number;
	}

	/**
	 * @param vads_auth_number the vads_auth_number to set
	 */
	public void setVads_auth_number(String vads_auth_number) {
		this.vads_auth_number = vads_auth_number;
	}

	/**
	 * @return the vads_capture_delay
	 */
	public String getVads_capture_delay() {
		return vads_capture_delay;
	}

	/**
	 * @param vads_capture_delay the vads_capture_delay to set
	 */
	public void setVads_capture_delay(String vads_capture_delay) {
		this.vads_capture_delay = vads_capture_delay;
	}

	/**
	 * @return the vads_card_brand
	 */
	public String getVads_card_brand() {
		return vads_card_brand;
	}

	/**
	 * @param vads_card_brand the vads_card_brand to set
	 */
	public void setVads_card_brand(String vads_card_brand) {
		this.vads_card_brand = vads_card_brand;
	}

    /**
     * @return the vads_card_number
     */
    public String getVads_card_number() {
        return vads_card_number;
    }

	/**
	 * @param vads_card_number the vads_card_number to set
	 */
	public void setVads_card_number(String vads_card_number) {
		// Stored as posted; this class does not mask or alter it.
		this.vads_card_number = vads_card_number;
	}

	/**
	 * @return the vads_ctx_mode
	 */
	public String getVads_ctx_mode() {
		return vads_ctx_mode;
	}

	/**
	 * @param vads_ctx_mode the vads_ctx_mode to set
	 */
	public void setVads_ctx_mode(String vads_ctx_mode) {
		this.vads_ctx_mode = vads_ctx_mode;
	}

	/**
	 * @return the vads_currency
	 */
	public String getVads_currency() {
		return vads_currency;
	}

	/**
	 * @param vads_currency the vads_currency to set
	 */
	public void setVads_currency(String vads_currency) {
		this.vads_currency = vads_currency;
	}

	/**
	 * @return the vads_extra_result
	 */
	public String getVads_extra_result() {
		return vads_extra_result;
	}

	/**
	 * @param vads_extra_result the vads_extra_result to set
	 */
	public void setVads_extra_result(String vads_extra_result) {
		this.vads_extra_result = vads_extra_result;
	}

	/**
	 * @return the vads_payment_config
	 */
	public String getVads_payment_config() {
		return vads_payment_config;
	}

	/**
	 * @param vads_payment_config the vads_payment_config to set
	 */
	public void setVads_payment_config(String vads_payment_config) {
		this.vads_payment_config = vads_payment_config;
	}

	/**
	 * @return the vads_site_id
	 */
	public String getVads_site_id() {
		return vads_site_id;
	}

	/**
	 * @param vads_site_id the vads_site_id to set
	 */
	public void setVads_site_id(String vads_site_id) {
		// Holds what was posted; the request form's site id came from its constructor instead.
		this.vads_site_id = vads_site_id;
	}

	/**
	 * @return the vads_trans_date
	 */
	public String getVads_trans_date() {
		// Returns the raw posted text; unlike OnlinePaymentCBForm, nothing is generated from the
		// clock here.
		return vads_trans_date;
	}
	
	/**
	 * @param returnDateformat
	 * @return a Date of vads_trans_date formatted as returnDateformat
	 * @throws Exception
	 * 			Exception if the vads_trans_date is not a Date Format
	 */
	public String getFormatted_trans_date (SimpleDateFormat returnDateformat) throws Exception {
	    
	    // Parses with the same DATE_FORMAT the request form formats with, so the input must match
	    // "yyyyMMddHHmmss"; text that does not fit throws ParseException and a null date makes
	    // parse throw. The parser is lenient by default, so out-of-range fields roll over instead
	    // of failing.
	    SimpleDateFormat formatter = new SimpleDateFormat(OnlinePaymentCBForm.DATE_FORMAT);
        // The gateway's date is in GMT; returnDateformat formats it in its own zone.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = formatter.parse(getVads_trans_date());   
        // The parsing formatter is local to each call, but returnDateformat is the caller's
        // instance, and SimpleDateFormat is not thread-safe, so sharing it across threads is up to
        // the caller.
        return returnDateformat.format(date);
	}

	/**
	 * @param vads_trans_date the vads_trans_date to set
	 */
	public void setVads_trans_date(String vads_trans_date) {
		this.vads_trans_date = vads_trans_date;
	}

	/**
	 * @return the vads_trans_id
	 */
	public String getVads_trans_id() {
		return vads_trans_id;
	}

	/**
	 * @param vads_trans_id the vads_trans_id to set
	 */
	public void setVads_trans_id(String vads_trans_id) {
		// Has a setter here, so the posted id is stored verbatim; the request form instead
		// generates its id and offers no setter.
		this.vads_trans_id = vads_trans_id;
	}

	/**
	 * @return the vads_validation_mode
	 */
	public String getVads_validation_mode() {
		return vads_validation_mode;
	}

	/**
	 * @param vads_validation_mode the vads_validation_mode to set
	 */
	public void setVads_validation_mode(String vads_validation_mode) {
		this.vads_validation_mode = vads_validation_mode;
	}

	/**
	 * @return the vads_warranty_result
	 */
	public String getVads_warranty_result() {
		return vads_warranty_result;
	}

	/**
	 * @param vads_warranty_result the vads_warranty_result to set
	 */
	public void setVads_warranty_result(String vads_warranty_result) {
		this.vads_warranty_result = vads_warranty_result;
	}

	/**
	 * @return the vads_payment_certificate
	 */
	public String getVads_payment_certificate() {
		return vads_payment_certificate;
	}

	/**
	 * @param vads_payment_certificate the vads_payment_certificate to set
	 */
	public void setVads_payment_certificate(String vads_payment_certificate) {
		this.vads_payment_certificate = vads_payment_certificate;
	}

	/**
	 * @return the vads_result
	 */
	public String getVads_result() {
		return vads_result;
	}

	/**
	 * @param vads_result the vads_result to set
	 */
	public void setVads_result(String vads_result) {
		this.vads_result = vads_result;
	}

	/**
	 * @return the vads_version
	 */
	public String getVads_version() {
		return vads_version;
	}

	/**
	 * @param vads_version the vads_version to set
	 */
	public void setVads_version(String vads_version) {
		this.vads_version = vads_version;
	}

	/**
	 * @return the vads_order_id
	 */
	public String getVads_order_id() {
		return vads_order_id;
	}

	/**
	 * @param vads_order_id the vads_order_id to set
	 */
	public void setVads_order_id(String vads_order_id) {
		// Stored verbatim, with no alphanumeric conversion and no 32-character cut, so matching it
		// to a request compares against the value already converted by
		// OnlinePaymentCBForm.setVads_order_id.
		this.vads_order_id = vads_order_id;
	}

	/**
	 * @return the vads_order_info
	 */
	public String getVads_order_info() {
		return vads_order_info;
	}

	/**
	 * @param vads_order_info the vads_order_info to set
	 */
	public void setVads_order_info(String vads_order_info) {
		// Likewise stored without the conversion the request form applies.
		this.vads_order_info = vads_order_info;
	}

	/**
	 * @return the vads_order_info2
	 */
	public String getVads_order_info2() {
		return vads_order_info2;
	}

	/**
	 * @param vads_order_info2 the vads_order_info2 to set
	 */
	public void setVads_order_info2(String vads_order_info2) {
		this.vads_order_info2 = vads_order_info2;
	}

	/**
	 * @return the vads_order_info3
	 */
	public String getVads_order_info3() {
		return vads_order_info3;
	}

	/**
	 * @param vads_order_info3 the vads_order_info3 to set
	 */
	public void setVads_order_info3(String vads_order_info3) {
		this.vads_order_info3 = vads_order_info3;
	}

	/**
	 * @return the vads_cust_address
	 */
	public String getVads_cust_address() {
		return vads_cust_address;
	}

	/**
	 * @param vads_cust_address the vads_cust_address to set
	 */
	public void setVads_cust_address(String vads_cust_address) {
		this.vads_cust_address = vads_cust_address;
	}

	/**
	 * @return the vads_cust_country
	 */
	public String getVads_cust_country() {
		return vads_cust_country;
	}

	/**
	 * @param vads_cust_country the vads_cust_country to set
	 */
	public void setVads_cust_country(String vads_cust_country) {
		this.vads_cust_country = vads_cust_country;
	}

	/**
	 * @return the vads_cust_email
	 */
	public String getVads_cust_email() {
		return vads_cust_email;
	}

	/**
	 * @param vads_cust_email the vads_cust_email to set
	 */
	public void setVads_cust_email(String vads_cust_email) {
		this.vads_cust_email = vads_cust_email;
	}

	/**
	 * @return the vads_cust_id
	 */
	public String getVads_cust_id() {
		return vads_cust_id;
	}

	/**
	 * @param vads_cust_id the vads_cust_id to set
	 */
	public void setVads_cust_id(String vads_cust_id) {
		this.vads_cust_id = vads_cust_id;
	}

	/**
	 * @return the vads_cust_name
	 */
	public String getVads_cust_name() {
		return vads_cust_name;
	}

	/**
	 * @param vads_cust_name the vads_cust_name to set
	 */
	public void setVads_cust_name(String vads_cust_name) {
		this.vads_cust_name = vads_cust_name;
	}

	/**
	 * @return the vads_cust_phone
	 */
	public String getVads_cust_phone() {
		return vads_cust_phone;
	}

	/**
	 * @param vads_cust_phone the vads_cust_phone to set
	 */
	public void setVads_cust_phone(String vads_cust_phone) {
		this.vads_cust_phone = vads_cust_phone;
	}

	/**
	 * @return the vads_cust_title
	 */
	public String getVads_cust_title() {
		return vads_cust_title;
	}

	/**
	 * @param vads_cust_title the vads_cust_title to set
	 */
	public void setVads_cust_title(String vads_cust_title) {
		this.vads_cust_title = vads_cust_title;
	}

	/**
	 * @return the vads_cust_city
	 */
	public String getVads_cust_city() {
		return vads_cust_city;
	}

	/**
	 * @param vads_cust_city the vads_cust_city to set
	 */
	public void setVads_cust_city(String vads_cust_city) {
		this.vads_cust_city = vads_cust_city;
	}

	/**
	 * @return the vads_cust_zip
	 */
	public String getVads_cust_zip() {
		return vads_cust_zip;
	}

	/**
	 * @param vads_cust_zip the vads_cust_zip to set
	 */
	public void setVads_cust_zip(String vads_cust_zip) {
		this.vads_cust_zip = vads_cust_zip;
	}

	/**
	 * @return the vads_language
	 */
	public String getVads_language() {
		return vads_language;
	}

	/**
	 * @param vads_language the vads_language to set
	 */
	public void setVads_language(String vads_language) {
		this.vads_language = vads_language;
	}

	/**
	 * @return the vads_theme_config
	 */
	public String getVads_theme_config() {
		return vads_theme_config;
	}

	/**
	 * @param vads_theme_config the vads_theme_config to set
	 */
	public void setVads_theme_config(String vads_theme_config) {
		this.vads_theme_config = vads_theme_config;
	}

	/**
	 * @return the vads_contract_used
	 */
	public String getVads_contract_used() {
		return vads_contract_used;
	}

	/**
	 * @param vads_contract_used the vads_contract_used to set
	 */
	public void setVads_contract_used(String vads_contract_used) {
		this.vads_contract_used = vads_contract_used;
	}

	/**
	 * @return the vads_expiry_month
	 */
	public String getVads_expiry_month() {
		return vads_expiry_month;
	}

	/**
	 * @param vads_expiry_month the vads_expiry_month to set
	 */
	public void setVads_expiry_month(String vads_expiry_month) {
		this.vads_expiry_month = vads_expiry_month;
	}

	/**
	 * @return the vads_expiry_year
	 */
	public String getVads_expiry_year() {
		return vads_expiry_year;
	}

	/**
	 * @param vads_expiry_year the vads_expiry_year to set
	 */
	public void setVads_expiry_year(String vads_expiry_year) {
		this.vads_expiry_year = vads_expiry_year;
	}

	/**
	 * @return the vads_threeds_enrolled
	 */
	public String getVads_threeds_enrolled() {
		return vads_threeds_enrolled;
	}

	/**
	 * @param vads_threeds_enrolled the vads_threeds_enrolled to set
	 */
	public void setVads_threeds_enrolled(String vads_threeds_enrolled) {
		this.vads_threeds_enrolled = vads_threeds_enrolled;
	}

	/**
	 * @return the vads_threeds_cavv
	 */
	public String getVads_threeds_cavv() {
		return vads_threeds_cavv;
	}

	/**
	 * @param vads_threeds_cavv the vads_threeds_cavv to set
	 */
	public void setVads_threeds_cavv(String vads_threeds_cavv) {
		this.vads_threeds_cavv = vads_threeds_cavv;
	}

	/**
	 * @return the vads_threeds_eci
	 */
	public String getVads_threeds_eci() {
		return vads_threeds_eci;
	}

	/**
	 * @param vads_threeds_eci the vads_threeds_eci to set
	 */
	public void setVads_threeds_eci(String vads_threeds_eci) {
		this.vads_threeds_eci = vads_threeds_eci;
	}

	/**
	 * @return the vads_threeds_xid
	 */
	public String getVads_threeds_xid() {
		return vads_threeds_xid;
	}

	/**
	 * @param vads_threeds_xid the vads_threeds_xid to set
	 */
	public void setVads_threeds_xid(String vads_threeds_xid) {
		this.vads_threeds_xid = vads_threeds_xid;
	}

	/**
	 * @return the vads_threeds_cavvAlgorithm
	 */
	public String getVads_threeds_cavvAlgorithm() {
		return vads_threeds_cavvAlgorithm;
	}

	/**
	 * @param vads_threeds_cavvAlgorithm the vads_threeds_cavvAlgorithm to set
	 */
	public void setVads_threeds_cavvAlgorithm(String vads_threeds_cavvAlgorithm) {
		this.vads_threeds_cavvAlgorithm = vads_threeds_cavvAlgorithm;
	}

	/**
	 * @return the vads_threeds_status
	 */
	public String getVads_threeds_status() {
		return vads_threeds_status;
	}

	/**
	 * @param vads_threeds_status the vads_threeds_status to set
	 */
	public void setVads_threeds_status(String vads_threeds_status) {
		this.vads_threeds_status = vads_threeds_status;
	}

	/**
	 * @return the vads_threeds_sign_valid
	 */
	public String getVads_threeds_sign_valid() {
		return vads_threeds_sign_valid;
	}

	/**
	 * @param vads_threeds_sign_valid the vads_threeds_sign_valid to set
	 */
	public void setVads_threeds_sign_valid(String vads_threeds_sign_valid) {
		this.vads_threeds_sign_valid = vads_threeds_sign_valid;
	}

	/**
	 * @return the signature
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		// Only stores the value; checking it is left to the caller.
		this.signature = signature;
	}

    /**
     * @return the vads_effective_amount
     */
    public String getVads_effective_amount() {
        return vads_effective_amount;
    }

    /**
     * @param vads_effective_amount the vads_effective_amount to set
     */
    public void setVads_effective_amount(String vads_effective_amount) {
        this.vads_effective_amount = vads_effective_amount;
    }

}
