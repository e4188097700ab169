/*
 * Syntax-tree node with no fields of its own whose one behaviour is dispatching to the visitor's
 * ASTDisconnect overload.
 */
package com.elrorio.ftcl;

public class ASTDisconnect extends SimpleNode {

    public ASTDisconnect(int id) {
        super(id);
    }

    public ASTDisconnect(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

}
