/*
 * Resolves one mail address to a Person by searching the subtree under the configured base DN.
 * Each call to getPerson opens and binds a fresh connection through connect, so no connection
 * state is held between calls.
 */
package com.zallavia.mt.service;

import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPRuntimeException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.zallavia.pcbd.domain.Person;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Looks people up by mail in the directory (ldap.* settings). */
@Service
public class LdapService {

	private static Logger logger = LogManager.getLogger(LdapService.class);

	@Value("${ldap.url}")
	private String url;

	@Value("${ldap.base-dn}")
	private String baseDn;

	@Value("${ldap.bind-dn}")
	private String bindDn;

	@Value("${ldap.bind-password}")
	private String bindPassword;

	/** The entry whose mail is the given address, or null when there is none; lookup failures are thrown. */
	public Person getPerson(int cloudId, String email) {
		// The try-with-resources closes the bound connection on every path, including the null
		// return and a thrown search failure.
		try (LDAPConnection connection = connect()) {
			// searchForEntry returns null when nothing matches and throws when more than one entry
			// matches, so a mail value held by two entries ends in an exception.
			SearchResultEntry entry = connection.searchForEntry(baseDn, SearchScope.SUB,
					Filter.createEqualityFilter("mail", email), "cn", "mail", "ou");
			logger.debug("cloud " + cloudId + " directory entry for " + email + ": " + entry);
			if (entry == null) {
				return null;
			}
			Person person = new Person();
			person.setFullName(entry.getAttributeValue("cn"));
			person.setEmailId(entry.getAttributeValue("mail"));
			person.setOrganizationalUnit(entry.getAttributeValue("ou"));
			return person;
		} catch (LDAPException e) {
			// Wraps the checked LDAPException, which also covers URL parsing, connect and bind
			// failures from connect, in the unchecked LDAPRuntimeException.
			throw new LDAPRuntimeException(e);
		}
	}

	private LDAPConnection connect() throws LDAPException {
		LDAPURL ldapUrl = new LDAPURL(url);
		return new LDAPConnection(ldapUrl.getHost(), ldapUrl.getPort(), bindDn, bindPassword);
	}
}
