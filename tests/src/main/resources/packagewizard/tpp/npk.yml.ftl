## Package Base Information
name: ${name}
owner: ${owner}
version: ${version}
description: ${description}
type: ${type[0..<3]}
keywords: [${keyword}]
