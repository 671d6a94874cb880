/*
 * Holds one bus charter order read from a server JSON object and builds lists of them. The
 * constructor copies each known key into a field with the lenient opt readers: a missing string
 * key becomes "", and a missing or non-numeric int key becomes 0, so construction does not throw
 * for missing keys. parseList maps a JSONArray to orders in array order. Besides the plain getters
 * and setters, a set of alias getters returns the same fields under the names a detail screen
 * expects.
 */
package com.galmetra.bus.consumer.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain mutable holder with no validation; every setter overwrites its field as given.
 */
public class RentBusOrder {
	public String getAccountOpeningBank() {
		return accountOpeningBank;
	}

	public void setAccountOpeningBank(String accountOpeningBank) {
		this.accountOpeningBank = accountOpeningBank;
	}

	public String getAddressee() {
		return addressee;
	}

	public void setAddressee(String addressee) {
		this.addressee = addressee;
	}

	public String getAddresseeNumber() {
		return addresseeNumber;
	}

	public void setAddresseeNumber(String addresseeNumber) {
		this.addresseeNumber = addresseeNumber;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getPayTaxes() {
		return payTaxes;
	}

	public void setPayTaxes(String payTaxes) {
		this.payTaxes = payTaxes;
	}

	public String getMailingAddress() {
		return mailingAddress;
	}

	public void setMailingAddress(String mailingAddress) {
		this.mailingAddress = mailingAddress;
	}

	public String getPathwayLongLat() {
		return pathwayLongLat;
	}

	public void setPathwayLongLat(String pathwayLongLat) {
		this.pathwayLongLat = pathwayLongLat;
	}

	public String getStartAddress() {
		return startAddress;
	}

	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getRentBusType() {
		return rentBusType;
	}

	public void setRentBusType(int rentBusType) {
		this.rentBusType = rentBusType;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public int getRentBusCount() {
		return rentBusCount;
	}

	public void setRentBusCount(int rentBusCount) {
		this.rentBusCount = rentBusCount;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getRentBusNumber() {
		return rentBusNumber;
	}

	public void setRentBusNumber(String rentBusNumber) {
		this.rentBusNumber = rentBusNumber;
	}

	public String getRentOrder() {
		return rentOrder;
	}

	public void setRentOrder(String rentOrder) {
		this.rentOrder = rentOrder;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRentBusId() {
		return rentBusId;
	}

	public void setRentBusId(String rentBusId) {
		this.rentBusId = rentBusId;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getReceiptTitle() {
		return receiptTitle;
	}

	public void setReceiptTitle(String receiptTitle) {
		this.receiptTitle = receiptTitle;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getReceiptStatus() {
		return receiptStatus;
	}

	public void setReceiptStatus(String receiptStatus) {
		this.receiptStatus = receiptStatus;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getReceiptAddress() {
		return receiptAddress;
	}

	public void setReceiptAddress(String receiptAddress) {
		this.receiptAddress = receiptAddress;
	}

	// Names used by UserRentBusActivity, mapped as RentBusFragment passes the same fields to the
	// detail screen: typeStatus = rentOrder (the order status JSON), orderNumber = rentBusNumber.
	public String getStartPlace() { return startAddress; }
	public String getEndPlace() { return endAddress; }
	public String getPeople() { return contacts; }
	public String getPhone() { return phoneNumber; }
	public int getRentType() { return rentBusType; }
	public int getPeopleNum() { return peopleCount; }
	public int getBusNum() { return rentBusCount; }
	/**
	 * Returns the raw rentOrder text unparsed, so callers must parse it themselves to read the
	 * status.
	 */
	public String getTypeStatus() { return rentOrder; }
	public String getRentPrice() { return price; }
	public String getOrderNumber() { return rentBusNumber; }
	/**
	 * The route comes back as the string sent under "pathwayLongLat", in whatever format the
	 * server used.
	 */
	public String getLine() { return pathwayLongLat; }
	public String getRemark() { return remarks; }

	/**
	 * Expects a non-null object, since the first optString call dereferences it; only the listed
	 * keys are read, and any other keys are ignored.
	 */
	public RentBusOrder(JSONObject jsonObject) {
		super();
		this.startAddress = jsonObject.optString("startAddress");
		this.endAddress = jsonObject.optString("endAddress");
		this.startTime = jsonObject.optString("startTime");
		this.createTime = jsonObject.optString("createTime");
		// optInt also coerces numeric strings, so a type sent as "2" is stored as 2, while "abc"
		// or an absent key gives 0.
		this.rentBusType = jsonObject.optInt("rentBusType");
		this.peopleCount = jsonObject.optInt("peopleCount");
		this.rentBusCount = jsonObject.optInt("rentBusCount");
		this.contacts = jsonObject.optString("contacts");
		this.phoneNumber = jsonObject.optString("phoneNumber");
		this.rentBusNumber = jsonObject.optString("rentBusNumber");
		// If the server sends a nested object here, optString returns its JSON text, which is how
		// a status object can arrive as a string.
		this.rentOrder = jsonObject.optString("rentOrder");
		// Price stays a string exactly as received, so no rounding happens here; any arithmetic
		// needs an explicit parse by the caller.
		this.price = jsonObject.optString("price");
		this.rentBusId = jsonObject.optString("rentBusId");
		this.endTime = jsonObject.optString("endTime");
		this.receiptTitle = jsonObject.optString("receiptTitle");
		this.remarks = jsonObject.optString("remarks");
		this.receiptStatus = jsonObject.optString("receiptStatus");
		this.invoiceTitle = jsonObject.optString("receiptTitle");
		this.receiptAddress = jsonObject.optString("receiptAddress");
		this.pathwayLongLat = jsonObject.optString("pathwayLongLat");
		this.accountOpeningBank = jsonObject.optString("accountOpeningBank");
		this.addressee = jsonObject.optString("addressee");
		this.addresseeNumber = jsonObject.optString("addresseeNumber");
		this.bankAccount = jsonObject.optString("bankAccount");
		this.companyPhone = jsonObject.optString("companyPhone");
		this.payTaxes = jsonObject.optString("payTaxes");
		this.mailingAddress = jsonObject.optString("mailingAddress");
	}
	
	//包车单(“startAddress”,“endAddress”,"startTime","createTime"，
	//		"rentBusType","peopleCount","rentBusCount","contacts","phoneNumber",
	//		"rentBusNumber","rentOrder","price","rentBusId","endTime", 
	//		"receiptTitle","remarks","receiptStatus")
	private String startAddress;
	private String endAddress;
	private String startTime;
	/**
	 * The three counts default to 0 when the key is absent, which is indistinguishable from a real
	 * zero.
	 */
	private int rentBusType;
	private int peopleCount;
	private int rentBusCount;
	private String contacts;
	private String phoneNumber;
	private String createTime;
	private String rentBusNumber;
	private String rentOrder;
	private String price;
	private String rentBusId;
	private String endTime;
	private String receiptTitle;
	private String remarks;
	private String receiptStatus;
	//发票
	private String invoiceTitle;
	
	private String receiptAddress;
	private String pathwayLongLat;
	
	/**
	 * Billing and mailing details for an invoice, copied verbatim from the keys of the same names.
	 */
	private String accountOpeningBank;
	private String addressee;
	private String addresseeNumber;
	private String  bankAccount;
	private String companyPhone;
	private String payTaxes;
	private String mailingAddress;
	
	/**
	 * An empty array gives an empty list. optJSONObject returns null for an element that is not an
	 * object, and the constructor then throws NullPointerException, so one bad element fails the
	 * whole list.
	 */
	public static List<RentBusOrder> parseList(JSONArray jsonArray) {
		List<RentBusOrder> dataList = new ArrayList<RentBusOrder>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			RentBusOrder data = new RentBusOrder(jsonObject);
			dataList.add(data);
		}
		return dataList;
	}
	
}
