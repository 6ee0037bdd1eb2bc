/*
 * Shows a community list whose source URI arrives in the fragment arguments, and deletes rows from
 * that same URI. Instances must come from newInstanceForEntry, because getPageUri reads the URI
 * back from the arguments under the same key.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.communities.model.Community;
import com.ibm.lotus.connections.mobile.pages.communities.CommunityListFragment;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class CommunityContentFragment extends CommunityListFragment {
  
  private static final String COPYRIGHT = "Licensed Materials - Property of Acme, "
      + "5724-S68, Copyright Acme Corp. 2015 " + "   All Rights Reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted"
      + " by GSA ADP Schedule Contract with Acme Corp.";
  
    public static Fragment newInstanceForEntry(Uri uri) {
        Bundle arguments = new Bundle();
        // The key must match the one read in getPageUri; a fragment built without these arguments
        // has no URI to read.
        arguments.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
        CommunityContentFragment fragment = new CommunityContentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
        
    @Override
    public String getTitle3() {
        return ServerConfig.getStringFromResources(getResources(), R.string.communities);        
    }
    
    @Override
    public int getContainerId() {
        return R.id.communities_public_container;
    }
      
    @Override
    public Uri getPageUri() {
        return getArguments().getParcelable("com.ibm.lotus.connections.mobile.entryUriExtra");
    } 
    
    @Override
    protected void deleteCommunity(Community community) {
        if (community == null)
            return;
               
        // Matches the community id in either column; for example, id ab'c gives SOURCEID = 'ab''c'
        // or TARGETID = 'ab''c'.
        StringBuilder where = new StringBuilder();
        appendClause(where, "SOURCEID", community.getId());
        
        where.append(" or ");        
        appendClause(where, "TARGETID", community.getId());
        
        // The delete targets the URI the list reads from and passes no selection arguments, since
        // the id is written into the clause itself.
        getActivity().getContentResolver().delete(getPageUri(), where.toString(), null);
    }
    
    /**
     * A null id becomes an IS NULL test, because in SQL a comparison with NULL using = matches no
     * rows.
     */
    private void appendClause(StringBuilder clause, String column, String id) {
        clause.append(column);
        if (id == null) {
            clause.append(" IS NULL ");
        }
        else {
            clause.append(" = ");
            // Quotes inside the id are doubled to keep the literal intact
            clause.append("'").append(id.replace("'", "''")).append("'");
        }
    }
    
    @Override
    public boolean supportsFavorites() {
        return false;
    }
    
}
