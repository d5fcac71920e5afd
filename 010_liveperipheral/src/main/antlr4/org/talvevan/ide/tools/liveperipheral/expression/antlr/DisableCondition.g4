/*
 * The disableCondition of an SVD peripheral: a C-like expression over decimal, hex (0x...) and
 * binary (#...) numbers and register values (GetVar), with the comparison, bitwise, shift and
 * logical operators of DisableConditionListener, in C's order of precedence. state.Expression
 * evaluates it.
 */
grammar DisableCondition;

disableCondition
    : expression EOF
    ;

expression
    : '(' expression ')'              # Parentheses
    | GETVAR '(' (var | addr) ')'     # GetVar
    | expression '<<' expression      # OpLShift
    | expression '>>' expression      # OpRShift
    | expression '==' expression      # OpEq
    | expression '!=' expression      # OpNeq
    | expression '&' expression       # OpBwAnd
    | expression '|' expression       # OpBwOr
    | expression '&&' expression      # OpLogAnd
    | expression '||' expression      # OpLogOr
    | NUMBER                          # Number
    | HEX                             # Hex
    | BINARY                          # Binary
    ;

/* a register or field by its path, e.g. UART0.LCR.DLAB */
var
    : ID ('.' ID)*
    ;

addr
    : HEX
    ;

GETVAR : 'GetVar' ;
HEX    : '0' [xX] [0-9a-fA-F]+ ;
BINARY : '#' [01]+ ;
NUMBER : [0-9]+ ;
ID     : [a-zA-Z_] [a-zA-Z0-9_]* ;
WS     : [ \t\r\n]+ -> skip ;
