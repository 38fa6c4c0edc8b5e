/*
 * Stand-in for the Zendesk SDK's ZendeskConfig: keeps the help-desk user, ticket form and custom fields the app sets,
 * and the requests sent from ContactZendeskActivity during this run (there is no help-desk server).
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.JwtIdentity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.List;

public class ZendeskConfig {

    public static final ZendeskConfig INSTANCE = new ZendeskConfig();

    private JwtIdentity identity;
    private long ticketFormId;
    private List<CustomField> customFields = new ArrayList<CustomField>();
    private final List<String> requests = new ArrayList<String>();

    private ZendeskConfig() {
    }

    public void setIdentity(JwtIdentity identity) {
        this.identity = identity;
    }

    public void setTicketFormId(long ticketFormId) {
        this.ticketFormId = ticketFormId;
    }

    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public JwtIdentity getIdentity() {
        return identity;
    }

    public List<String> getRequests() {
        return requests;
    }
}
