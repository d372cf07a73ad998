/*
 * Stand-in for UpdatePlugin (org.lzh.framework.updatepluginlib, not served): turns the check's
 * response into an Update (null: none).
 */
package org.lzh.framework.updatepluginlib.base;

import org.lzh.framework.updatepluginlib.model.Update;

public interface UpdateParser {
    Update parse(String response) throws Exception;
}
