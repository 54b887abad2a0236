package com.cyvivik.feedget.aklead.io;

import com.cyvivik.feedget.aklead.services.LeadOperationService;

import java.io.Serializable;

/**
 * Result of a lead server operation: its status and, on success, its content (a LeadUser).
 */
public class LeadOperationResponse implements Serializable {

    protected final LeadOperationService.LeadOperationStatus mStatus;
    protected final Serializable mContent;

    public LeadOperationResponse(LeadOperationService.LeadOperationStatus status, Serializable content) {
        mStatus = status;
        mContent = content;
    }

    public LeadOperationService.LeadOperationStatus getStatus() {
        return mStatus;
    }

    public Object getContent() {
        return mContent;
    }
}
