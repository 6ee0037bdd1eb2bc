/*
 * Plain holder of seven String fields, each written by a setter that XmlBind maps to an element of
 * the same single-letter name and read back by a matching getter; values are stored as given, with
 * no checks or conversion.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import com.pelrara.android.common.model.XmlBind;

/**
 * Holds single-letter fields that are bound from elements of the same name.
 */
public class ContactLL {
	
	/**
	 * Every field starts null and stays null until its setter runs, so each getter may return
	 * null.
	 */
	private String i;
	private String e;
	private String f;
	private String j;
	private String c;
	private String p;
	private String o;
	
	@XmlBind(name = "i")
	public void setI(String i) {
		this.i = i;
	}
	
	public String getI()
	{
		return i;
	}

	
	@XmlBind(name = "e")
	public void setE(String e) {
		this.e = e;
	}
	
	public String getE()
	{
		return e;
	}

	@XmlBind(name = "f")
	public void setF(String f) {
		this.f = f;
	}
	
	public String getF()
	{
		return f;
	}

	
	@XmlBind(name = "j")
	public void setJ(String j) {
		this.j = j;
	}
	
	public String getJ()
	{
		return j;
	}
	
	@XmlBind(name = "c")
	public void setC(String c) {
		this.c = c;
	}
	
	public String getC()
	{
		return c;
	}
	
	@XmlBind(name = "p")
	public void setP(String p) {
		this.p = p;
	}
	
	public String getP()
	{
		return p;
	}

	@XmlBind(name = "o")
	public void setO(String o)
	{
		this.o =o;
	}

	public String getO()
	{
		return o;
	}
}
