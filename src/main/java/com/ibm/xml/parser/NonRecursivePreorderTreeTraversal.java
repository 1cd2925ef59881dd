package com.ibm.xml.parser;

import org.w3c.dom.Node;

public class
NonRecursivePreorderTreeTraversal
	extends TreeTraversal
{
public
NonRecursivePreorderTreeTraversal(Visitor visitor)
{
	super (visitor);
}

/**
 * Walks the subtree under r depth first without recursion; a ToNextSiblingTraversalException from
 * acceptPre skips that node's children, and an EndTraversalException stops the whole walk quietly.
 */
public void	traverse(Node r)

	throws	Exception
{
	Node current = r;

	try
	{
		while (current != null)
		{
			Node last;
			// pre
			try
			{
				((Visitee) current).acceptPre(getVisitor());
				last = current.getFirstChild();
			} catch (ToNextSiblingTraversalException ex)
			{
				last = null;
			}

			// no child to descend into
			if (last == null)
			{
				// current is not the root: try its next sibling
				if (!current.equals(r))
				{
					// The root's siblings are never visited; the walk returns once it reaches r
					// again.
					last = current.getNextSibling();
					// post

					if (last != null)
					{
						try
						{
							((Visitee) current).acceptPost(getVisitor());
						} catch (ToNextSiblingTraversalException ex)
						{
						}
					}
				} else
				{
					try
					{
						((Visitee) current).acceptPost(getVisitor());
					} catch (ToNextSiblingTraversalException ex)
					{
					}
					return;
				}
			}

			// Climbs through ancestors until one has a next sibling, calling acceptPost on each
			// node as it is left.
			while ((last == null) && (current != null))
			{
				// climb up to the parent
				last = current.getParentNode();

				// post for the node being left
				try
				{
					((Visitee) current).acceptPost(getVisitor());
				} catch (ToNextSiblingTraversalException ex)
				{
				}
				current = last;
				if (current != null)
				{
					if (!current.equals(r))
					{
						last = current.getNextSibling();
						// post

						if (last != null)
						{
							try
							{
								((Visitee) current).acceptPost(getVisitor());
							} catch (ToNextSiblingTraversalException ex)
							{
							}
						}
					} else
					{
						try
						{
							((Visitee) current).acceptPost(getVisitor());
						} catch (ToNextSiblingTraversalException ex)
						{
						}
						return;
					}
				}
			}

			// now move to next sibling or uncle etc
			current = last;
		}
	} catch (EndTraversalException ex)
	{
	}
}

}
