/* Stand-in for the Zendesk SDK's ZendeskFeedbackConfiguration: subject, tags and extra text of a feedback request. */
package com.zendesk.sdk.feedback;

import java.util.List;

public interface ZendeskFeedbackConfiguration {

    String getRequestSubject();

    List<String> getTags();

    String getAdditionalInfo();
}
