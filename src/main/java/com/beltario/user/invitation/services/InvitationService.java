/*
 * Declares a lookup of property entries for a user id and a static save of an authorization
 * application; as written, getPropertyList returns null and saveApplyAuth returns 0 for any input.
 */
package com.beltario.user.invitation.services;

import com.beltario.user.invitation.adapter.PropertyBean;

import java.util.List;

public class InvitationService {
    public List<PropertyBean> getPropertyList(String userId) {
        return null;
    }

    public static int saveApplyAuth(String applyName, String owerName, String phoneNum, String propertyId, String remark) {
        return 0;
    }
}
