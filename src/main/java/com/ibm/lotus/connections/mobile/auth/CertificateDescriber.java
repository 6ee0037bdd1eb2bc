/*
 * Turns a certificate into one line of text made of its subject, its issuer and the start and end
 * of its validity. It accepts either a Java X509Certificate or the certificate carried by an
 * Android SslError.
 */
package com.ibm.lotus.connections.mobile.auth;

import android.net.http.SslCertificate;
import android.net.http.SslError;

import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class CertificateDescriber {

	// Builds a description from subject, issuer and validity dates
	public static String describeCertificate(X509Certificate x509cert) {
		// The dates use the default locale's date format, so the same certificate can read
		// differently on different devices.
		DateFormat dateFormat = SimpleDateFormat.getDateInstance();
		StringBuilder sb = new StringBuilder();
		Principal subject = x509cert.getSubjectDN();
		// The parts are appended with no separator between them, so a subject "CN=a" and an issuer
		// "CN=b" come out as "CN=aCN=b" before the dates.
		sb.append(subject.getName());
		Principal issuer = x509cert.getIssuerDN();
		sb.append(issuer.getName());
		sb.append(dateFormat.format(x509cert.getNotBefore()));
		sb.append(dateFormat.format(x509cert.getNotAfter()));
		return sb.toString();
	}

	/**
	 * Works like the X509Certificate overload, but reads the names and dates from the certificate
	 * inside the SSL error.
	 */
	public static String describeCertificate(SslError sslError) {
		DateFormat dateFormat = SimpleDateFormat.getDateInstance();
		StringBuilder sb = new StringBuilder();
		SslCertificate certificate = sslError.getCertificate();
		sb.append(certificate.getIssuedTo().getDName());
		sb.append(certificate.getIssuedBy().getDName());
		sb.append(dateFormat.format(certificate.getValidNotBeforeDate()));
		sb.append(dateFormat.format(certificate.getValidNotAfterDate()));
		return sb.toString();
	}
}
