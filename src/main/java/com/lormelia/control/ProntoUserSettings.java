/*
 * Parses a settings XML response into fields and copies some of them into the
 * ProntoSharedPreference singleton. parseXML reads the first error element. It then reads the
 * first code element and the direct children of the first opset and xtra elements, matching each
 * child by tag name. Username and password must be set before parsing, because the call and
 * balance URL templates get their $LOGIN$ and $PASSWORD$ placeholders filled from them. The other
 * fields are plain properties, read back through getters after a zero status.
 */
package com.lormelia.control;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ProntoUserSettings { 
	
	private String error;
	private String code;
	private String srs;
	private String ps;
	private String curl;
	private String hmsg;
	private String burl;
	private String ivr;
	private String sw;
	/**
	 * Filled from the opset child named k, and read and written through getK and setK.
	 */
	private int keyCount;
	private String ua;
	private int cmp;
	/**
	 * Filled from the opset child named t, and read and written through getT and setT.
	 */
	private String text;
	private String u1;
	private String u2;
	private String u3;
	private String u4;
	private String username;
	private String opcode;
	private String password;
	private String ani;
	private int mul;
	private String iurl;
	private String murl;
	private String pid;

	
	/**
	 * Parses the XML response of user setting.
	 *
	 * @param xml the xml response string
	 * @return the status code values
	 */
	public int parseXML(String xml){
    	// Stays -1 unless every step below finishes. Any exception, such as a missing error
    	// element or malformed XML, also leaves it -1. Fields set before the failure keep their
    	// new values.
    	int status=-1;
    	DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
    	try {
    		// Escapes every ampersand that does not start a known entity or character reference,
    		// so a raw ampersand in a URL does not make the parser reject the document. For
    		// example, "a&b" becomes "a&amp;b", while "&lt;" is left as it is.
    		xml = xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
    		// getBytes uses the platform default charset, which the parser must then read
    		// correctly.
    		InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
		    DocumentBuilder docBuilder = docBF.newDocumentBuilder();
		    Document doc = docBuilder.parse(inputStream);
		    Element rootElement = doc.getDocumentElement();
		    // getElementsByTagName searches all descendants of the root, not only its direct
		    // children.
		    NodeList nlLists = rootElement.getElementsByTagName("error");
		    String nError = nlLists.item(0).getFirstChild().getNodeValue();
		    
		    // Any value other than a case-insensitive "false" gives -1 and leaves every field
		    // untouched.
		    if(nError.equalsIgnoreCase("false")) {
		    	nlLists = rootElement.getElementsByTagName("code");
		    	this.setCode(nlLists.item(0).getTextContent());
		    	ProntoSharedPreference.getInstance().setOpCode(""+nlLists.item(0).getTextContent());
		    	nlLists = rootElement.getElementsByTagName("opset");
		    	
		    	
		    	// Only the first opset element is read. Children with other names, including
		    	// whitespace text nodes, match no branch and are skipped. A repeated tag name
		    	// overwrites the earlier value.
		    	if(nlLists.getLength()>0){
			    	NodeList nlNodeList = nlLists.item(0).getChildNodes();
			    	
			    	for(int nCounter=0; nCounter < nlNodeList.getLength(); nCounter++){
			    		Node nItem = nlNodeList.item(nCounter);
			    		if (nItem.getNodeName().equals("srs")){
			    			this.setSrs(nItem.getTextContent());
			    			ProntoSharedPreference.getInstance().setRegUri(nItem.getTextContent());
			    		}else if (nItem.getNodeName().equals("ps")) {
							this.setPs(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("curl")) {
							// Appending "" to a null username gives the text "null", so an unset
							// username puts "null" into the URL.
							String callUrl = nItem.getTextContent().replace("$LOGIN$", getUsername()+"");
							if(callUrl.contains("$PASSWORD$")){
								callUrl = callUrl.replace("$PASSWORD$", getPassword());
							}
							
							this.setCurl(callUrl);
							ProntoSharedPreference.getInstance().setCallHistoryUrl(callUrl);
						} else if (nItem.getNodeName().equals("hmsg")) {
							this.setHmsg(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("burl")) {
							String balanceUrl = nItem.getTextContent().replace("$LOGIN$", getUsername()+"");
							if(balanceUrl.contains("$PASSWORD$")){
								balanceUrl = balanceUrl.replace("$PASSWORD$", getPassword());
							}
							this.setBurl(balanceUrl);
							ProntoSharedPreference.getInstance().setBalanceUrl(balanceUrl);
						} else if (nItem.getNodeName().equals("ivr")) {
							this.setIvr(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("sw")) {
							this.setSw(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("k")) {
							// Only spaces count as blank here. An empty or all-space k gives 0,
							// while any other non-numeric text gives 1 through parseToInt.
							if(nItem.getTextContent().replace(" ", "").length()!=0)
								this.setK(parseToInt(nItem.getTextContent()));
							else 
								this.setK(0);
						} else if (nItem.getNodeName().equals("ua")) {
							this.setUa(nItem.getTextContent());
						}  else if (nItem.getNodeName().equals("cmp")) {
							// An empty or non-numeric cmp or mul becomes 1, not 0.
							this.setCmp(parseToInt(nItem.getTextContent()));
						} else if (nItem.getNodeName().equals("mul")) {
							this.setMul(parseToInt(nItem.getTextContent()));
						} else if (nItem.getNodeName().equals("t")) {
							this.setT(""+nItem.getTextContent());
						} else if (nItem.getNodeName().equals("iurl")) {
			    			this.setIurl(nItem.getTextContent());
			    		} else if (nItem.getNodeName().equals("murl")) {
			    			this.setMurl(nItem.getTextContent());
			    		} else if (nItem.getNodeName().equals("pid")) {
			    			this.setPid(nItem.getTextContent());
			    		}
			    	}
			    }
		    	
		    	nlLists = rootElement.getElementsByTagName("xtra");
		    	// Read the same way as opset: only the first xtra element and only the names u1 to
		    	// u4. u2 is also stored in shared preferences as the ad unit id.
		    	if(nlLists.getLength()>0){
			    	NodeList nlExtraNodeList = nlLists.item(0).getChildNodes();
			    	for(int nCounter=0; nCounter < nlExtraNodeList.getLength(); nCounter++){
			    		Node nItem = nlExtraNodeList.item(nCounter);
			    		if (nItem.getNodeName().equals("u1")){
			    			this.setU1(nItem.getTextContent());
		    			} else if (nItem.getNodeName().equals("u2")) {
							ProntoSharedPreference.getInstance().setAdUnitId(nItem.getTextContent());
							this.setU2(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("u3")) {
							this.setU3(nItem.getTextContent());
						} else if (nItem.getNodeName().equals("u4")) {
							this.setU4(nItem.getTextContent());
						}
			    	}
			    }
		    			    
		    	status=0;
		    }else {
		    	status=-1;
		    }
		   
    	}catch(Exception ex)
		{ 
		}
	    return status;
	}
	
	/**
	 * Returns 1 when the text is not a plain decimal int. This includes null, empty text,
	 * surrounding spaces and out-of-range values. For example, "12" gives 12, while "abc" or " 7"
	 * gives 1.
	 */
	private int parseToInt(String text) {
		int number =1;
		try{
			number=Integer.parseInt(text);
		}catch(NumberFormatException nfe){
		}
		return number;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSrs() {
		return srs;
	}

	public void setSrs(String srs) {
		this.srs = srs;
	}

	public String getPs() {
		return ps;
	}

	public void setPs(String ps) {
		this.ps = ps;
	}

	public String getCurl() {
		return curl;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getHmsg() {
		return hmsg;
	}

	public void setHmsg(String hmsg) {
		this.hmsg = hmsg;
	}

	public String getBurl() {
		return burl;
	}

	public void setBurl(String burl) {
		this.burl = burl;
	}

	public String getIvr() {
		return ivr;
	}

	public void setIvr(String ivr) {
		this.ivr = ivr;
	}

	public String getSw() {
		return sw;
	}

	public void setSw(String sw) {
		this.sw = sw;
	}

	public int getK() {
		return keyCount;
	}

	public void setK(int keyCount) {
		this.keyCount = keyCount;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public int getCmp() {
		return cmp;
	}

	public void setCmp(int cmp) {
		this.cmp = cmp;
	}

	public String getT() {
		return text;
	}

	public void setT(String text) {
		this.text = text;
	}

	public String getU1() {
		return u1;
	}

	public void setU1(String u1) {
		this.u1 = u1;
	}

	public String getU2() {
		return u2;
	}

	public void setU2(String u2) {
		this.u2 = u2;
	}

	public String getU3() {
		return u3;
	}

	public void setU3(String u3) {
		this.u3 = u3;
	}

	public String getU4() {
		return u4;
	}

	public void setU4(String u4) {
		this.u4 = u4;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOpcode() {
		return opcode;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAni() {
		return ani;
	}

	public void setAni(String ani) {
		this.ani = ani;
	}

	public int getMul() {
		return mul;
	}

	public void setMul(int mul) {
		this.mul = mul;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getMurl() {
		return murl;
	}

	public void setMurl(String murl) {
		this.murl = murl;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
