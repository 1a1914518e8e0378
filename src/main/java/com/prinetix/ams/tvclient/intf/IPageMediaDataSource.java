/*
 * Random-access byte reader for media data with a 512 KB page size limit and a synchronized set of
 * Long values shared by all implementations.
 */
package com.prinetix.ams.tvclient.intf;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public interface IPageMediaDataSource {
  long PAGE_MAX_SIZE = 524288;//512KB
  static Set<Long> syncPageSet = Collections.synchronizedSet(new HashSet<Long>());
  
  int readAt(long position, byte[] buffer, int offset, int size) throws IOException;
  
  void desctory();
}
