package com.quanotro.common.xml.sdo;

import com.quanotro.common.xml.XmlSchemaList;
import com.quanotro.common.xml.XmlSchemaProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;

public class HelperContextFactory {
/**The Log. */
private static final Logger LOG = Logger.getLogger(HelperContextFactory.class );
private static final HelperContextFactory helperContextFactory = new HelperContextFactory();
/**
 * Contexts are cached per id; every compound check-then-act below locks sdoContextList, which
 * serves only as the shared lock.
 */
private static Map<String, SDOHelperContext> sdoContextMap = Collections.synchronizedMap( new HashMap<String, SDOHelperContext>() );
private static List<String> sdoContextList = Collections.synchronizedList( new ArrayList<String>());


/**
 * Returns helperContextFactory
 * @return HelperContextFactory
 */
public static HelperContextFactory getHelperContextFactory()
{
	return helperContextFactory;
}

private HelperContextFactory()
{
	
}
public static <E extends Exception> SDOHelperContext getHelperContextReloadIfNeeded(String id,XmlSchemaProvider<E> schemaProvider) throws E 	{
	Thread currentThread = Thread.currentThread();
	ClassLoader classLoader = currentThread.getContextClassLoader();
	try		{
		// Use this class's classLoader while resolving contexts
		currentThread.setContextClassLoader( HelperContextFactory.class.getClassLoader() );
		SDOHelperContext sdoHelperContext = sdoContextMap.get( id );
		if( sdoHelperContext == null )		{
			synchronized (sdoContextList)			{
				// check again inside sync
				sdoHelperContext = sdoContextMap.get( id );
				if( sdoHelperContext == null )				{
					sdoHelperContext = (SDOHelperContext) SDOHelperContext
							.getHelperContextResolver()
							.getHelperContext( id, currentThread.getContextClassLoader() );
					LOG.debug( "SDO initialized " + sdoHelperContext.toString());
					sdoContextMap.put( id, sdoHelperContext );
				}
			}
		}
		// The schema version is stored inside the context itself through SDOTypeVersion, and an
		// empty version means nothing has been loaded yet.
		SDOTypeVersion sdoTypeVersion = new SDOTypeVersion( sdoHelperContext );
		// Reload xml data if cached data is not up to date with schemas.
		if( isReloadNeeded( sdoTypeVersion.getVersion(), schemaProvider.getSchemasVersion() ))
		{
			synchronized( sdoContextList )
			{
				// check again inside sync; a context removed meanwhile is reloaded like an empty one
				if( sdoContextMap.containsKey( id ) )
				{
					sdoHelperContext = sdoContextMap.get( id );
				}
				sdoTypeVersion = new SDOTypeVersion( sdoHelperContext );
				if( isReloadNeeded( sdoTypeVersion.getVersion(), schemaProvider.getSchemasVersion() ))
				{
					LOG.debug( "Performing reload of SDO Object version diff "
							+ sdoTypeVersion.getVersion() + " : "
							+ schemaProvider.getSchemasVersion() );
					// Removal goes through the iterator so the synchronized map is not modified
					// while it is being iterated.
					for( Iterator<Map.Entry<String, SDOHelperContext>> mapIter = sdoContextMap
							.entrySet().iterator(); mapIter.hasNext(); )
					{
	
						Map.Entry<String, SDOHelperContext> entry = mapIter
								.next();
						// check if this is the one to be removed.
						if( entry.getKey().equals( id ) )
						{
							sdoHelperContext = entry.getValue();
							mapIter.remove();
						}
					}
					// The old context is reset before a new one is resolved for the same id, so
					// the resolver does not hand back the stale types.
					sdoHelperContext.reset();
					sdoHelperContext = (SDOHelperContext) SDOHelperContext
							.getHelperContextResolver()
							.getHelperContext( id,
									currentThread.getContextClassLoader() );
	
					sdoTypeVersion = new SDOTypeVersion( sdoHelperContext );
					XmlSchemaList newSchemas = schemaProvider.getSchemas();
					new XmlSchemaLoader( sdoHelperContext ).loadSchemas(
							newSchemas.getSchemas() );
	
					// The version is set only after the schemas load, so a failed load leaves an
					// empty version and the next call retries.
					sdoTypeVersion.setVersion( newSchemas.getSchemasVersion() );
					LOG.debug( "SDO initialized "
							+ sdoHelperContext.toString() );
	
					sdoContextMap.put( id, sdoHelperContext );
	
				}
			}
			
		}
		// Reads the map again rather than returning the local, so the entry another thread stored
		// is returned.
		return sdoContextMap.get(id);
	}	finally	{
		currentThread.setContextClassLoader(classLoader);
	}

}
/**
 * Checks reload of context is needed
 * @param ctxVersion version of context
 * @param schemasVersion version of the schemas
 * @return boolean if reload is needed
 */
public static boolean isReloadNeeded(String ctxVersion, String schemasVersion)
{
	// An empty context version forces a reload; an empty schemas version never forces one on its
	// own. For example, "" and "3" gives true, "2" and "" gives false, and "2" and "3" gives true.
	boolean contextNotInitialized = StringUtils.EMPTY.equals(ctxVersion);
	boolean schemasInitialized = !StringUtils.EMPTY.equals(schemasVersion);
	return  contextNotInitialized ||
	(schemasInitialized && !StringUtils.equals(ctxVersion, schemasVersion)); 
}
/**
 * Release the context for a specific Id
 * @param id for which context should be released
 */
public static void removeHelperContext( String id )
{
	// The whole iteration holds the lock that every add to the map takes.
	Set<String> keys = sdoContextMap.keySet();
	synchronized( sdoContextList )
	{
		for( Iterator<String> keyIter = keys.iterator(); keyIter.hasNext(); )
		{
	
			String key = keyIter.next();
			if( key.equals( id ) )
			{
				SDOHelperContext helperCtx = sdoContextMap.get( id );
				helperCtx.reset();
				keyIter.remove();
			}
		}
	}
}
}
